/*
 * Same two-method contract as ActionCallback: a bare action hook plus a result hook.
 */
package app.callbacks;

public interface ActionListener {

    void onAction();

    void onResult(com.citrix.imagesteganographylibrary.Text.b b);

}
