/*
 * Inflates the root_view_controller layout into this LinearLayout and wires up its join-in and
 * login buttons. A click on either button starts an activity from the constructor's context. A
 * touch listener on each button dims its background while it is pressed. The join-in click first
 * resets SymeZaUtil.joininModel to null, so the join-in flow starts without a leftover model. The
 * mask button, progress bar and version text fields are only ever assigned through their setters,
 * never by the constructor.
 */
package com.symeza.symeza.cn_wuhuchuzuche.root;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginController;

public class RootViewController extends LinearLayout {
    private final static String TAG = RootViewController.class.getSimpleName();

    private Button joinInButton;
    private Button loginButton;

    private ImageButton maskButton;
    private ProgressBar progressBar;
    private TextView versionTextView;

    public RootViewController(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is why the findViewById calls on this view just below can find the buttons.
        LayoutInflater flater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flater.inflate(R.layout.root_view_controller, this, true);
        joinInButton = (Button) findViewById(R.string.root_view_join_button);
        loginButton = (Button) findViewById(R.string.root_view_login_button);

        // Clears SymeZaUtil.joininModel before each launch of JoinInController.
        joinInButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            SymeZaUtil.joininModel = null;
            context.startActivity(new Intent(context, JoinInFirstActivity.class));
            }
        });

        // Unlike the join-in click, the login click touches no shared state; it only starts
        // LoginController.
        loginButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            context.startActivity(new Intent(context, LoginController.class));
            }
        });

        // ACTION_DOWN sets the background alpha to 150 of 255; every other action, including
        // ACTION_MOVE and ACTION_CANCEL through the default branch, sets it to 250. Returning
        // false leaves the event unconsumed, so the click listener above still fires.
        joinInButton.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // dim the button while pressed
                     view.getBackground().setAlpha(150);
                     break;
                case MotionEvent.ACTION_UP:
                default:
                    view.getBackground().setAlpha(250);
                    break;
                }

                 // Forces a redraw so the new alpha shows at once.
                 view.invalidate();
                 return false;
            }
        });

        // Same press feedback as the join-in button: 150 on ACTION_DOWN, 250 on anything else,
        // event not consumed.
        loginButton.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // dim the button while pressed
                     view.getBackground().setAlpha(150);
                     break;
                case MotionEvent.ACTION_UP:
                default:
                    view.getBackground().setAlpha(250);
                    break;
                }

                 view.invalidate();
                 return false;
            }
        });
    }

    /**
     * The setters below only replace the stored field; they neither put the new view into the
     * layout nor attach the click and touch listeners to it.
     */
    public Button getJoinInButton() {
        return joinInButton;
    }

    public void setJoinInButton(Button joinInButton) {
        this.joinInButton = joinInButton;
    }

    public Button getLoginButton() {
        return loginButton;
    }

    public void setLoginButton(Button loginButton) {
        this.loginButton = loginButton;
    }

    public ImageButton getMaskButton() {
        return maskButton;
    }

    public void setMaskButton(ImageButton maskButton) {
        this.maskButton = maskButton;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getVersionTextView() {
        return versionTextView;
    }

    public void setVersionTextView(TextView versionTextView) {
        this.versionTextView = versionTextView;
    }

}
