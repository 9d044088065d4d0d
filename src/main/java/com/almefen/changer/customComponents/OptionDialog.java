/*
 * Offers the actions for one effect, named by the effectId given at construction, and forwards
 * each choice to an OptionDialogInterface. isForRecordingList picks the rows: save is hidden for
 * the recording list, and rename and delete are hidden otherwise. Share, save, ringtone and
 * notification report at once. Rename and delete first open a CustomDialog of type 1 or 3 with
 * this dialog as its listener. The answer comes back through clickOnLeft or clickOnRight, and
 * customDialogTypeForStart records which child dialog was opened.
 */
package com.almefen.changer.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.changer.R;
import com.almefen.changer.helpers.FontsHelper;

public class OptionDialog extends Dialog implements CustomDialog.CustomDialogInterface {

    Context con;
    TextView shareT, saveT, setAsRingtoneT, setAsNotificT, renameT, deleteT;
    LinearLayout shareContainerL, saveContainerL, setAsRingtoneContainerL, setAsNotificContainerL, renameContainerL, deleteContainerL;
    RelativeLayout dividerSaveR, dividerRenameR, dividerDeleteR;
    FontsHelper fonts;
    OptionDialogInterface mListener;
    boolean isForRecordingList;
    String effectTitle;
    /**
     * customDialogTypeForStart is 0 until rename or delete is tapped, then 1 or 3 to match the
     * child CustomDialog type that clickOnRight routes on.
     */
    int effectId, customDialogTypeForStart = 0;

    public OptionDialog(Context context, boolean isForRecordingList, int effectId) {
        super(context,
                R.style.Dialog);
        fonts = new FontsHelper(context);
        this.isForRecordingList = isForRecordingList;
        this.effectId = effectId;
        this.con = context;
    }

    /**
     * The title is read when rename is tapped and used as the child dialog's prefilled name, so it
     * must be set before then. If it is null, the name field starts empty.
     */
    public void setEffectTitle(String effectTitle) {
        this.effectTitle = effectTitle;
    }

    public interface OptionDialogInterface {
        void clickOnShare(int effectId);

        void clickOnSave(int effectId);

        void clickAsRingtone(int effectId);

        void clickAsNotific(int effectId);

        void clickRename(int effectId, String title);

        void clickDelete(int effectId);
    }

    public void setListener(OptionDialogInterface mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options);

        shareT = findViewById(R.id.shareT);
        saveT = findViewById(R.id.saveT);
        setAsRingtoneT = findViewById(R.id.setAsRingtoneT);
        setAsNotificT = findViewById(R.id.setAsNotificT);
        renameT = findViewById(R.id.renameT);
        deleteT = findViewById(R.id.deleteT);

        shareT.setTypeface(fonts.font);
        saveT.setTypeface(fonts.font);
        setAsRingtoneT.setTypeface(fonts.font);
        setAsNotificT.setTypeface(fonts.font);
        renameT.setTypeface(fonts.font);
        deleteT.setTypeface(fonts.font);

        shareContainerL = findViewById(R.id.shareContainerL);
        saveContainerL = findViewById(R.id.saveContainerL);
        setAsRingtoneContainerL = findViewById(R.id.setAsRingtoneContainerL);
        setAsNotificContainerL = findViewById(R.id.setAsNotificContainerL);
        renameContainerL = findViewById(R.id.renameContainerL);
        deleteContainerL = findViewById(R.id.deleteContainerL);

        dividerSaveR = findViewById(R.id.dividerSaveR);
        dividerRenameR = findViewById(R.id.dividerRenameR);
        dividerDeleteR = findViewById(R.id.dividerDeleteR);

        // rename or delete
        if (isForRecordingList){
            saveContainerL.setVisibility(View.GONE);
            dividerSaveR.setVisibility(View.GONE);
        }
        // save and other options
        else{
            renameContainerL.setVisibility(View.GONE);
            deleteContainerL.setVisibility(View.GONE);
            dividerRenameR.setVisibility(View.GONE);
            dividerDeleteR.setVisibility(View.GONE);
        }

        // None of these four direct actions dismisses this dialog, so closing it is left to the
        // listener.
        shareContainerL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null)
                    mListener.clickOnShare(effectId);
            }
        });

        saveContainerL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null)
                    mListener.clickOnSave(effectId);
            }
        });

        setAsRingtoneContainerL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null)
                    mListener.clickAsRingtone(effectId);
            }
        });

        setAsNotificContainerL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null)
                    mListener.clickAsNotific(effectId);
            }
        });
        renameContainerL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is stored before the child opens so that clickOnRight can tell a rename
                // answer from a delete answer.
                customDialogTypeForStart = 1;
                CustomDialog customDialog = new CustomDialog(con, 1);
                customDialog.setEffectForRenameTitle(effectTitle);
                customDialog.setListener(OptionDialog.this);
                customDialog.show();
                // After show, the child window is stretched to the full screen and given the
                // fullscreen flag, which hides the status bar.
                customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });

        deleteContainerL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens a type 3 confirmation. Only its yes button leads to clickDelete.
                customDialogTypeForStart = 3;
                CustomDialog customDialog = new CustomDialog(con, 3);
                customDialog.setListener(OptionDialog.this);
                customDialog.show();
                customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Cancel or Back in either child dialog also closes this options dialog. The child has already
     * dismissed itself by then.
     */
    @Override
    public void clickOnLeft() {
        OptionDialog.this.dismiss();
    }

    /**
     * For a delete, the text from the child is ignored and only effectId goes out. For a rename,
     * the validated new name goes with effectId. Either way this dialog stays open; only
     * clickOnLeft dismisses it here.
     */
    @Override
    public void clickOnRight(String effectTitle) {
        if (customDialogTypeForStart==3) {
            if (mListener!=null)
                mListener.clickDelete(effectId);
        }
        else if (customDialogTypeForStart==1) {
            if (mListener!=null)
                mListener.clickRename(effectId, effectTitle);
        }
    }
}
