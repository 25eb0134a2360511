/*
 * Drives the app from standard input as a single Robolectric test. main runs the class through
 * JUnitCore; run starts StubBackend, launches the app through AppHost, and then turns each line it
 * reads into one AppHost call. After every line, whether it matched, failed or was blank, print
 * shows the state again. print first lists the intents the app handed to other apps, then the
 * current activity, any pending permission request, and the views of each window root.
 */
package com.renvilia.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvilia.spotlime.push.GcmPreferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StubBackend;

/**
 * Runs the app in its host (Robolectric), on a phone set to Italian as its users' phones are, from its launcher
 * activity, with the backend stand-in, and lets a user drive it from standard input. Each screen is printed as the
 * activity, its title and its visible texts with their view ids; check boxes show whether they are ticked, and
 * disabled views are marked. Commands: {@code tap <id, #handle or text>}, {@code type <id> <text>},
 * {@code scroll down|up}, {@code allow} or {@code deny} (the system's permission dialog), {@code back}, what the
 * phone's user or system does ({@code open <link>}, {@code network off|on}, {@code upgrade},
 * {@code push <event id> <message>}), {@code screen}, {@code quit}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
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
        // The loop ends on quit or at the end of input. A closed standard input ends the test as
        // passed.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            try {
                // The split limit of 3 keeps the rest of the line whole in the last word. "push 42
                // See you at 9" gives event id 42 and the message "See you at 9", and "type
                // et_email a b" types "a b".
                String[] words = line.split("\\s+", 3);
                String command = words[0];
                if (command.equals("quit")) {
                    break;
                } else if ((command.equals("allow") || command.equals("deny")) && host.pendingPermissions() != null) {
                    host.answerPermissions(command.equals("allow"));
                } else if (command.equals("back")) {
                    host.back();
                } else if (command.equals("tap") && words.length > 1) {
                    // tap takes the whole rest of the line rather than words[1], so a visible text
                    // with spaces can be tapped. substring(4) drops "tap" and its first separator,
                    // and trim removes any further blanks.
                    host.tap(line.substring(4).trim());
                } else if (command.equals("type") && words.length > 2) {
                    host.type(words[1], words[2]);
                } else if (command.equals("scroll") && words.length > 1 && words[1].matches("down|up")) {
                    host.scroll(words[1].equals("down"));
                } else if (command.equals("open") && words.length > 1) {
                    // A link tapped in another app.
                    host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
                } else if (command.equals("network") && words.length > 1 && words[1].matches("on|off")) {
                    host.network(words[1].equals("on"));
                } else if (command.equals("upgrade")) {
                    host.upgrade();
                } else if (command.equals("push") && words.length > 2) {
                    Bundle data = new Bundle();
                    data.putString("title", "Spotlime");
                    data.putString("message", words[2]);
                    data.putString("event_id", words[1]);
                    GoogleCloudMessaging.deliver(host.getApplication(), GcmPreferences.getSenderId(), data);
                    host.settle(30000);
                } else if (!command.equals("screen") && !command.isEmpty()) {
                    System.out.println("Commands: tap <id, #handle or text> | type <id> <text> | scroll down|up | allow"
                            + " | deny | back | open <link> | network off|on | upgrade | push <event id> <message>"
                            + " | screen | quit");
                }
            } catch (IllegalArgumentException e) {
                // Only the exception's message is printed. The loop goes on and still reprints the
                // screen.
                System.out.println(e.getMessage());
            }
            print();
            System.out.print("> ");
            System.out.flush();
        }
    }

    private void print() {
        for (Intent intent : host.handOvers()) {
            printHandOver(intent);
        }
        // Clearing the list after printing shows each hand-over once, on the screen that follows
        // the command that caused it.
        host.handOvers().clear();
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
        List<View> handled = host.handled();
        for (View root : host.roots()) {
            if (dialog != null && root == dialog.getWindow().getDecorView()) {
                System.out.println("-- dialog:");
            }
            List<View> views = new ArrayList<>();
            AppHost.collect(root, views);
            for (View view : views) {
                String id = AppHost.idName(view);
                // A check box or switch is listed even with an empty label, since its ticked state
                // matters. A filled EditText also lands here, being a TextView, and is marked
                // (field).
                if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof CompoundButton)) {
                    String kind = view instanceof EditText ? " (field)" : "";
                    if (view instanceof CompoundButton) {
                        kind = ((CompoundButton) view).isChecked() ? " (ticked)" : " (not ticked)";
                    }
                    if (!view.isEnabled()) {
                        kind += " (disabled)";
                    }
                    System.out.println("  [" + (id == null ? "" : id) + "]" + kind + " "
                            + ((TextView) view).getText().toString().replace('\n', ' '));
                } else if (id != null && view instanceof EditText) {
                    System.out.println("  [" + id + "] (empty field)");
                } else if (id != null && view.isClickable() && view instanceof ImageView) {
                    System.out.println("  [" + id + "] (icon)");
                } else if (handled.contains(view)) {
                    // Handled views are numbered from 1 in list order, which is the #n that tap
                    // accepts. The second handled view prints as [#2].
                    System.out.println("  [#" + (handled.indexOf(view) + 1) + "] (button)");
                } else if (view instanceof WebView) {
                    System.out.println("  [" + (id == null ? "" : id) + "] (web page) "
                            + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
                }
            }
            // When a dialog is open, the activity name is printed once after the first root's
            // views. Clearing dialog keeps that line from repeating for later roots.
            if (dialog != null) {
                System.out.println("-- under the dialog: " + activity.getClass().getSimpleName());
                dialog = null;
            }
        }
    }

    /** What the app handed to another app: which app, the action, address, subject and text. */
    private void printHandOver(Intent intent) {
        Intent shown = intent;
        String to = intent.getComponent() == null ? "another app" : appName(intent);
        // A chooser is shown through the intent it wraps. Its target is the list of labels of the
        // activities that resolve that wrapped intent, so the line says which apps would be
        // offered.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            shown = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            List<String> apps = new ArrayList<>();
            for (ResolveInfo info : host.getApplication().getPackageManager().queryIntentActivities(shown, 0)) {
                apps.add(String.valueOf(info.loadLabel(host.getApplication().getPackageManager())));
            }
            to = "the system's chooser " + apps;
        }
        String[] mailTo = shown.getStringArrayExtra(Intent.EXTRA_EMAIL);
        System.out.println("-- handed to " + to + ": " + shown.getAction()
                + (shown.getData() != null ? " " + shown.getDataString() : "")
                + (mailTo != null ? " to " + Arrays.toString(mailTo) : "")
                + (shown.getStringExtra(Intent.EXTRA_SUBJECT) != null ? ", subject \"" + shown.getStringExtra(Intent.EXTRA_SUBJECT) + "\"" : "")
                + (shown.getStringExtra(Intent.EXTRA_TEXT) != null ? ", text \"" + shown.getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
    }

    private String appName(Intent intent) {
        try {
            return String.valueOf(host.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).loadLabel(host.getApplication().getPackageManager()));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // An activity the package manager does not know is named by its package instead.
            return intent.getComponent().getPackageName();
        }
    }
}
