/*
 * A static method that does nothing, in an abstract class so it cannot be instantiated directly.
 */
package app.parking;

public abstract class Noop {

    public static void noop() {}

}
