package tv.belsario.utils;

/**
 * Answer of an asynchronous command.
 */
public interface ICommandCallback<T> {

    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
