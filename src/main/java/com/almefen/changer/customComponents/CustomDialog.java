/*
 * Builds a dialog from dialog_custom whose content depends on the integer type given at
 * construction: 0 asks for a name to save under, 1 asks for a new name prefilled from
 * setEffectForRenameTitle, 2 shows a saving progress with no buttons, and 3 asks yes/no before
 * deleting. onCreate sets the views up once by type, so the rename title must be set before show.
 * The left button and Back report clickOnLeft and then dismiss. The right button reports
 * clickOnRight with the name field's text, which is validated only for types 0 and 1.
 */
package com.almefen.changer.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almefen.changer.R;
import com.almefen.changer.helpers.FontsHelper;

import java.util.Calendar;

public class CustomDialog extends Dialog {

    Context con;
    TextView titleT, leftB, rightB, descT;
    EditText nameT;
    ProgressBar progressBar1;
    FontsHelper fonts;
    CustomDialogInterface mListener;
    int dialogType;
    String effectForRename;
    /**
     * Kept in step by the setCancelable override so onBackPressed can read it.
     */
    boolean cancelable = true;

    /**
     * Types 0 to 3 are handled in onCreate. Any other value leaves every view as the layout
     * defines it.
     */
    public CustomDialog(Context context, int dialogType) {
        super(context,
                R.style.Dialog);
        fonts = new FontsHelper(context);
        this.dialogType = dialogType;
        this.con = context;
    }

    /**
     * Read only in onCreate, so calling it after the dialog is shown has no effect on the field.
     */
    public void setEffectForRenameTitle(String effectTitle) {
        effectForRename = effectTitle;
    }

    public interface CustomDialogInterface {
        void clickOnLeft();

        void clickOnRight(String effectTitle);
    }

    public void setListener(CustomDialogInterface mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        titleT = findViewById(R.id.titleT);
        leftB = findViewById(R.id.leftB);
        rightB = findViewById(R.id.rightB);
        descT = findViewById(R.id.descT);
        nameT = findViewById(R.id.nameT);
        progressBar1 = findViewById(R.id.progressBar1);
        // The default name is "Effect " followed by the current time in milliseconds. It holds
        // only letters, digits and a space, so it passes the right button's check.
        if (dialogType == 0) {
            descT.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
            leftB.setText(con.getString(R.string.cancel));
            rightB.setText(con.getString(R.string.save));
            titleT.setText(con.getString(R.string.titleForSave));
            Calendar calendar = Calendar.getInstance();
            nameT.setText("Effect " + String.valueOf(calendar.getTimeInMillis()));
        }
        // This is a separate if rather than else if, but type 0 matches none of the following
        // branches.
        if (dialogType == 1) {
            descT.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
            leftB.setText(con.getString(R.string.cancel));
            rightB.setText(con.getString(R.string.save));
            titleT.setText(con.getString(R.string.titleForSave));
            nameT.setText(effectForRename);
        } else if (dialogType == 2) {
            nameT.setVisibility(View.GONE);
            descT.setVisibility(View.GONE);
            leftB.setVisibility(View.GONE);
            rightB.setVisibility(View.GONE);
            setCancelable(false);
            titleT.setText(con.getString(R.string.saving));
        } else if (dialogType == 3) {
            progressBar1.setVisibility(View.GONE);
            descT.setVisibility(View.GONE);
            nameT.setText(con.getString(R.string.deleteInfo));
            leftB.setText(con.getString(R.string.no));
            rightB.setText(con.getString(R.string.yes));
            titleT.setText(con.getString(R.string.appName));
        }
        titleT.setTypeface(fonts.font);
        leftB.setTypeface(fonts.font);
        rightB.setTypeface(fonts.font);
        descT.setTypeface(fonts.font);
        nameT.setTypeface(fonts.font);
        leftB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.clickOnLeft();
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                CustomDialog.this.dismiss();
            }
        });
        rightB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For types 0 and 1 the text must be non-empty and only ASCII letters, digits,
                // dots and spaces. "Mix 2.0" passes, while "a_b" or an empty field shows the toast
                // and leaves the dialog open. Types 2 and 3 skip the check.
                if (dialogType >= 2 || (nameT.getText().toString().matches("[a-zA-Z0-9. ]*") && nameT.getText().toString().length() != 0)) {
                    if (mListener != null)
                        mListener.clickOnRight(nameT.getText().toString());
                    CustomDialog.this.dismiss();
                } else {
                    Toast.makeText(con, con.getString(R.string.specCharInfo),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Records the flag, because onBackPressed decides by this field whether Back closes the
     * dialog.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    /**
     * Back acts as the left button: the listener gets clickOnLeft, then the dialog closes. A dialog
     * that is not cancelable, as the saving-progress one (type 2), stays showing.
     */
    @Override
    public void onBackPressed() {
        if (!cancelable)
            return;
        if (mListener != null)
            mListener.clickOnLeft();
        CustomDialog.this.dismiss();
    }
}
