package com.brivitro.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

/**
 * MessageDialog class. Allows chaining.
 */

public class MessageDialog extends Dialog {
    private Label label;

    /**
     * The text becomes the dialog title. DialogSkins.init() must run first, because dialogSkin
     * stays null until then.
     */
    public MessageDialog(String text) {
        super(text, DialogSkins.dialogSkin);
        configure();
    }

    /**
     *  Set defaults for sizing etc.
     */
    private void configure() {

        padTop(80);

        // These defaults apply only to buttons added after this call, so configure() runs from the
        // constructor before any addButton.
        getButtonTable().defaults().padBottom(50).height(80).width(320);

        setModal(true);
        setMovable(false);
        setResizable(false);
        getContentTable().defaults().height(320);

        getTitleLabel().setAlignment(Align.center);
        // push the title down so that it is entirely in the
        // title table ...
        getTitleTable().defaults().height(200);
        getTitleTable().padTop(50);

    }

    /**
     * Set the message, in chainable style
     * @param message text shown in the dialog body
     * @return this dialog
     */
    public MessageDialog setMessage(String message) {
        // Each call adds another label to the content table, so calling it twice shows both
        // messages.
        label = new Label(message, DialogSkins.dialogSkin);
        super.text(label);

        return this;
    }

    /**
     * Add a button, in chainable style; allows a listener
     * @param title button text
     * @param iListener listener attached to the button
     * @return this dialog
     */
    public MessageDialog addButton(String title, InputListener iListener) {
        TextButton button;
        button = new TextButton(title, DialogSkins.dialogSkin);
        button.addListener(iListener);
        button(button);
        return this;
    }

    /**
     * A fixed 960 x 480 is returned whatever the content; show() sizes the dialog from this.
     */
    @Override
    public float getPrefHeight() {
        return 480;
    }

    @Override
    public float getPrefWidth() {
        return 960;
    }

    @Override
    public Dialog show(Stage stage) {
        super.show(stage);
        Gdx.app.log("show", "now");
        return this;

    }

    /**
     * Sends the base text(String) through setMessage so the label always uses dialogSkin's style.
     */
    @Override
    public Dialog text(String text) {
        return setMessage(text);
    }
}
