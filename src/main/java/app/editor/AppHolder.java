/*
 * Holds one static instance of itself and one of AppHelper; register has an empty body.
 */
package app.editor;

public class AppHolder {

    public static AppHolder instance = new AppHolder();
    public static AppHelper helper = new AppHelper();

    public static void register(Object listener) {}
}
