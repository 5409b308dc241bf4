/*
 * Callback with a no-argument action hook and a result hook taking one value.
 */
package app.callbacks;

public interface ActionCallback {

    void onAction();

    void onResult(com.citrix.imagesteganographylibrary.Text.b b);

}
