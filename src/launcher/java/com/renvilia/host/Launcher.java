package com.renvilia.host;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StubBackend;

/**
 * Runs the app in its host (Robolectric) from its launcher activity, with the backend stand-in, and lets a user
 * drive it from standard input. Each screen is printed as the activity, its title and its visible texts with their
 * view ids. Commands: {@code tap <id or text>}, {@code type <id> <text>}, {@code allow} or {@code deny} (the
 * system's permission dialog), {@code back}, {@code screen}, {@code quit}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    private AppHost host;

    @Test
    public void run() throws Exception {
        StubBackend.start();
        host = new AppHost();
        host.launch();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            line = line.trim();
            try {
                String[] words = line.split("\\s+", 3);
                String command = words[0];
                if (command.equals("quit")) {
                    break;
                } else if ((command.equals("allow") || command.equals("deny")) && host.pendingPermissions() != null) {
                    host.answerPermissions(command.equals("allow"));
                } else if (command.equals("back")) {
                    host.back();
                } else if (command.equals("tap") && words.length > 1) {
                    host.tap(line.substring(4).trim());
                } else if (command.equals("type") && words.length > 2) {
                    host.type(words[1], words[2]);
                } else if (!command.equals("screen") && !command.isEmpty()) {
                    System.out.println("Commands: tap <id or text> | type <id> <text> | allow | deny | back | screen | quit");
                }
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
            print();
            System.out.print("> ");
            System.out.flush();
        }
    }

    private void print() {
        Activity activity = host.current();
        if (activity == null) {
            System.out.println("== The app has no screen open.");
            return;
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        if (host.pendingPermissions() != null) {
            System.out.println("-- the system asks to allow " + Arrays.toString(host.pendingPermissions())
                    + ": allow | deny");
        }
        Dialog dialog = host.dialog();
        for (View root : host.roots()) {
            if (dialog != null && root == dialog.getWindow().getDecorView()) {
                System.out.println("-- dialog:");
            }
            List<View> views = new ArrayList<>();
            AppHost.collect(root, views);
            for (View view : views) {
                String id = AppHost.idName(view);
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    String kind = view instanceof EditText ? " (field)" : "";
                    System.out.println("  [" + (id == null ? "" : id) + "]" + kind + " "
                            + ((TextView) view).getText().toString().replace('\n', ' '));
                } else if (id != null && view instanceof EditText) {
                    System.out.println("  [" + id + "] (empty field)");
                } else if (id != null && view.isClickable() && view instanceof ImageView) {
                    System.out.println("  [" + id + "] (icon)");
                }
            }
            if (dialog != null) {
                System.out.println("-- under the dialog: " + activity.getClass().getSimpleName());
                dialog = null;
            }
        }
    }
}
