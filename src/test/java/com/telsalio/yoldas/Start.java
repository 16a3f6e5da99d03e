/*
 * Starts the manifest's launcher activity against the running server and prints the server URL,
 * the screen's class and title, and its visible text. print walks the view tree from the decor
 * view: edit fields show as hint and text, and other text views only when not empty.
 */
package com.telsalio.yoldas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: the manifest's launcher activity in Robolectric, against the running replacement
 * server, printing what the screen shows. Run it with the README's start command.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Replacement server: " + server.serviceUrl());
        Activity activity = AccountTest.startFromLauncher();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Returning here also skips the whole subtree, and children print at the same indent.
        if (!view.isShown())
            return;
        if (view instanceof EditText)
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
