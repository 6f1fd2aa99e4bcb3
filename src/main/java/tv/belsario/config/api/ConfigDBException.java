package tv.belsario.config.api;

/**
 * Thrown when a value that comes from the backend (such as the device's external address) is not
 * known yet.
 */
public class ConfigDBException extends Exception {

    public ConfigDBException(String message) {
        super(message);
    }
}
