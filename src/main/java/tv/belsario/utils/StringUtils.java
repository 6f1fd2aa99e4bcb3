package tv.belsario.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The first maxLength characters of value; a shorter value is returned whole and null gives "".
     */
    public static String subString(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }
}
