/*
 * Runs a one-page permission flow for fine location on top of the library's
 * BasePermissionActivity. requestPermission shows an explanation dialog before the system prompt,
 * and a permanent denial opens a dialog that links to this app's settings page. Back navigation is
 * disabled and the location page cannot be skipped. When the flow finishes, SplashActivity is
 * opened only if location has been granted.
 */
package com.renvilia.spotlime.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.fastaccess.permission.base.activity.BasePermissionActivity;
import com.fastaccess.permission.base.model.PermissionModel;
import com.fastaccess.permission.base.model.PermissionModelBuilder;
import com.renvilia.R;
import com.renvilia.spotlime.dialog.ActionDialog;
import com.renvilia.spotlime.dialog.ChoiceDialog;
import com.renvilia.spotlime.dialog.DialogFactory;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestActivity extends BasePermissionActivity {

    @Override
    protected List<PermissionModel> permissions() {

        List<PermissionModel> permissionModelList = new ArrayList<>();
        // The list holds this single model, so location is the only permission the flow asks for;
        // withCanSkip(false) keeps the user from skipping it.
        permissionModelList.add(PermissionModelBuilder.withContext(this)
                .withTitle(getString(R.string.permission_location_title))
                .withCanSkip(false)
                .withPermissionName(Manifest.permission.ACCESS_FINE_LOCATION)
                .withMessage(getString(R.string.permission_location_message))
                .withExplanationMessage(getString(R.string.permission_location_explanation_message))
                .withFontType("font/BrandonGrotesque-Regular.ttf")
                .withLayoutColorRes(R.color.green_bg_color)
                .withImageResourceId(R.drawable.compass_icon)
                .build());
        return permissionModelList;
    }
    @Override
    protected int theme() {
        return R.style.PermissionTheme;
    }
    @Override
    protected void onIntroFinished() {
        // finish() runs before the splash screen starts, so this activity is not left on the back
        // stack. Without the permission, nothing happens and the user stays here.
        if(com.fastaccess.permission.base.PermissionHelper.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)){
            finish();
            startActivity(new Intent(this,SplashActivity.class));
        }
    }

    @Override
    protected ViewPager.PageTransformer pagerTransformer() {
        return null;
    }

    @Override
    protected boolean backPressIsEnabled() {
        // Returning false disables back navigation, so the permission screen cannot be dismissed
        // with the back key.
        return false;
    }

    @Override
    protected void permissionIsPermanentlyDenied(final String permission) {
        DialogFactory
                .createPermissionDeniedDialog(this, new ActionDialog.OnActionListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI built from this app's package name makes the settings
                        // screen show this app's details page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();


    }

    /**
     * Left empty, so a decline needs no handling here.
     */
    @Override
    protected void onUserDeclinePermission(final String permission) {

    }


    @Override
    protected void requestPermission(final PermissionModel model) {
        DialogFactory
                .createPermissionRequestDialog(this, model.getTitle(), model.getExplanationMessage(), new ChoiceDialog.OnChoiceListener() {
                    @Override
                    public void onClick() {
                        // SYSTEM_ALERT_WINDOW has its own request path. With only the location
                        // model in the list, the else branch is the one taken.
                        if (model.getPermissionName().equalsIgnoreCase(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                            permissionHelper.requestSystemAlertPermission();
                        } else {
                            permissionHelper.requestAfterExplanation(model.getPermissionName());
                        }
                    }
                })
                .show();
    }


}
