/*
 * Row for longer text: it shows an optional bold title above a preview line and a forward arrow,
 * and tapping the row opens a dialog containing a full-height EditText. The preview starts as the
 * placeholder and is passed by reference to MultilineDialogFragment. On OK the dialog writes the
 * edited text back into the preview, or restores the placeholder if the edit is blank. The
 * dialog's box starts empty while the preview shows the placeholder, so the placeholder is never
 * treated as entered text.
 */
package com.pribevel.buildit.customforms.elements.entry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.R;
import com.pribevel.buildit.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.customforms.managers.AUL_Form;
import com.pribevel.buildit.customforms.managers.AUL_FormManager;

public class AUL_MultilineElement extends AUL_BaseEntryElement implements View.OnClickListener {

    private static final String ELEMENT_TYPE = "QMultilineElement";

    /**
     * The root passed in by the parent constructor, kept so setElementBackgroundType can replace
     * its background.
     */
    private RelativeLayout layout;

    private TextView textTitle;

    private TextView dataEntry;

    private ImageView arrowRight;

    public AUL_MultilineElement(Context context, Config elementConfig, AUL_Form form) {
        super(context, elementConfig, form);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Uses layout, which createSectionView assigns during construction, so this must not run
     * before then. Both drawables use the same position shape and differ only in fill colour.
     */
    @Override
    public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
        super.setElementBackgroundType(elementBackgroundType);

        GradientDrawable normalDrawable = getAULBackground(elementBackgroundType, getElementBackgroundColor());
        GradientDrawable pressedDrawable = getAULBackground(elementBackgroundType, Color.BLUE);

        //Setup the background
        StateListDrawable pressedBackground = new StateListDrawable();
        pressedBackground.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        pressedBackground.addState(new int[] {}, normalDrawable);

        layout.setBackgroundDrawable(pressedBackground);

        // The preview's text colour is reset to the form manager's heading colour each time the
        // background type is set.
        getDataEntry().setTextColor(AUL_FormManager.getStandardHeadingColour());
    }

    public void createSectionView(RelativeLayout rootFrameLayout) {

        layout = rootFrameLayout;

        textTitle = new TextView(getContext());
        dataEntry = new TextView(getContext());
        arrowRight = new ImageView(getContext());
        // The preview's LEFT_OF rule below refers to the arrow's id, so the arrow needs an id for
        // that rule to find its anchor.
        textTitle.setId(1);
        arrowRight.setId(2);

        layout.setOnClickListener(this);

        LinearLayout entryLayout = new LinearLayout(currentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        entryLayout.setLayoutParams(layoutParams);
        entryLayout.setOrientation(LinearLayout.VERTICAL);

        // A blank or whitespace-only title is hidden and never added, so the preview sits at the
        // top of the vertical layout.
        if(getEntryTitle().trim().length() > 0) {
            textTitle.setText(getEntryTitle());
            textTitle.setTypeface(null, Typeface.BOLD);
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
            textTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            entryLayout.addView(textTitle);
        } else {
            textTitle.setVisibility(View.GONE);
        }

        RelativeLayout controlLayout = new RelativeLayout(currentActivity);
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        controlLayout.setLayoutParams(lParam);
        controlLayout.setGravity(Gravity.CENTER_VERTICAL);

        // The preview starts as the placeholder, and updateFieldData restores it whenever the
        // edited text is blank.
        dataEntry.setText(getEntryElementPlaceholder());
        dataEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());

        RelativeLayout.LayoutParams textLparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The preview is left-aligned and kept to the left of the arrow, so long text stops before
        // the arrow instead of running underneath it.
        textLparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textLparams.addRule(RelativeLayout.LEFT_OF, arrowRight.getId());

        dataEntry.setLayoutParams(textLparams);

        arrowRight.setBackgroundResource(R.drawable.forward_arrow);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins((int) AUL_FormManager.getStandardLayoutPadding(getContext()), 0, (int) AUL_FormManager.getStandardLayoutPadding(getContext()), 0);
        arrowRight.setLayoutParams(params);

        controlLayout.addView(dataEntry);
        controlLayout.addView(arrowRight);

        entryLayout.addView(controlLayout);

        layout.addView(entryLayout);

    }

    /**
     * Each tap creates a new transaction and dialog under the tag "multilineDialog". The dialog
     * edits the preview view directly instead of returning a result.
     */
    public void onClick(View v) {

        FragmentTransaction ft = currentActivity.getSupportFragmentManager().beginTransaction();

        MultilineDialogFragment multilineFragment = MultilineDialogFragment.newInstance(dataEntry, getEntryElementPlaceholder());
        multilineFragment.show(ft, "multilineDialog");
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }

    /**
     * Dialog that edits one row's preview. It holds the preview view and placeholder as plain
     * fields rather than fragment arguments, and they are set only through newInstance.
     */
    public static class MultilineDialogFragment extends DialogFragment {

        TextView dataEntry;
        EditText dialogEditText;
        String placeHolder;

        static MultilineDialogFragment newInstance(TextView dataEntry, String placeHolder) {
            MultilineDialogFragment f = new MultilineDialogFragment(dataEntry, placeHolder);
            return f;
        }

        MultilineDialogFragment(TextView dataEntry, String placeHolder) {
            this.dataEntry = dataEntry;
            this.placeHolder = placeHolder;
        }

        /**
         * Used by the system to rebuild the dialog after recreation. The row it edited is gone by
         * then, so that dialog closes at once.
         */
        public MultilineDialogFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, so the
            // full-height edit box stays visible above the keyboard.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Rebuilt by the system, without its row: it closes at once.
            if (dataEntry == null) {
                dismissAllowingStateLoss();
                // onCreateDialog still has to return a dialog, so the base version supplies one,
                // which the dismissal above removes.
                return super.onCreateDialog(savedInstanceState);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // getContentView creates dialogEditText here, before either button can call
            // updateFieldData.
            builder.setView(getContentView());

            // Cancel only closes the dialog and leaves the row's preview as it was.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //Do Nothing
                }
            });

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateFieldData();
                }

            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    updateFieldData();
                }
            });

            Dialog dialog = builder.create();
            return dialog;

        }

        /**
         * Text that is blank after trimming, such as "  ", restores the placeholder. Any other
         * text is copied untrimmed, so " note " stays " note ".
         */
        private void updateFieldData() {
            if(dialogEditText.getText().toString().trim().length() > 0) {
                dataEntry.setText(dialogEditText.getText());
            } else {
                dataEntry.setText(placeHolder);
            }

        }

        public View getContentView() {
            RelativeLayout relativeLayout = new RelativeLayout(getActivity());

            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(0, 0, 0, 0);

            relativeLayout.setLayoutParams(layoutParam);

            dialogEditText = new EditText(getActivity());
            // Filling both axes with TOP gravity places the cursor at the top-left of a box that
            // fills the dialog.
            dialogEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialogEditText.setGravity(Gravity.TOP);

            // If the preview still shows the placeholder, the box starts empty; for example,
            // placeholder "Notes" gives an empty box. Typed text that equals the placeholder also
            // reopens as an empty box.
            if(!dataEntry.getText().toString().equals(placeHolder)) {
                dialogEditText.setText(dataEntry.getText());
            }

            relativeLayout.addView(dialogEditText);

            return relativeLayout;
        }

    }

    /**
     * Returns the preview TextView, not an editable field. Its text stays the placeholder until a
     * dialog has written to it.
     */
    public TextView getDataEntry() {
        return dataEntry;
    }


}
