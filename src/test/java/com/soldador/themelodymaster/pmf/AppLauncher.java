/*
 * Drives the app screen by screen from its launcher entry. It resolves the launcher activity
 * declared for this package and builds each activity through Robolectric's full setup. It dumps
 * the visible view tree as text, then takes the intent that activity started as the next screen.
 */
package com.soldador.themelodymaster.pmf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app the way the launcher does, under Robolectric,
 * prints the launcher's screen, then follows the screens it opens and prints each.
 * Surefire does not pick this class up by name; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first activity answering MAIN with the LAUNCHER category for this package is the
        // entry point; get(0) throws if the manifest declares none.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Intent intent = launch;
        // Stops after two screens, for example the splash and the ChoiceActivity or MenuActivity
        // it opens, or earlier once a screen has started nothing.
        for (int screens = 0; intent != null && screens < 2; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("== " + cls.getSimpleName() + " ==");
            print(activity.getWindow().getDecorView(), "");
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Prints one view and then its subtree. The indent is passed down unchanged, so every printed
     * line carries the same prefix. A view that is not VISIBLE hides its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are both TextViews, so they are tested first; otherwise they would
        // print as plain text.
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + " ____]");
        } else if (view instanceof Button) {
            System.out.println(indent + "[ " + ((Button) view).getText() + " ]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
