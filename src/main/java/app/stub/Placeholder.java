/*
 * Empty public class with a no-argument constructor and no state.
 */
package app.stub;

public class Placeholder {
    public Placeholder() {
    }
}
