/*
 * Shows a dismissible instructions popup. onCreate sets up a title-less window with a transparent
 * background, inflates the instructions layout, applies two Roboto fonts from assets and wires the
 * close image to dismiss the dialog. applyStyles then sets the background and close image by
 * drawable name. Unlike AnswerDialog, it reads assets from the constructor context rather than
 * from an owner activity.
 */
package com.synolix.mythology.quiz.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.christmas.trivia.fun.quiz1.R;
import com.synolix.mythology.quiz.MyApplication;

public class InstructionsDialog extends Dialog {

    RelativeLayout container;
    ImageView closeButton;
    Context context;



    public InstructionsDialog(Context context)
    {
        super(context);
        this.context = context;


    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_instructions);
        // Here the back key and outside taps both close the dialog, in addition to the close
        // button.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Typeface myLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface myReg = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");

        container = (RelativeLayout) findViewById(R.id.container);
        TextView instructTxt = (TextView)findViewById(R.id.instructions);
        instructTxt.setTypeface(myReg);
        TextView instructionsText = (TextView)findViewById(R.id.tekstInstT);
        instructionsText.setTypeface(myLight);

        closeButton = (ImageView)findViewById(R.id.closeI);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        // Must follow the lookups above, because it uses container and closeButton.
        applyStyles();
    }

    private void applyStyles() {
        container.setBackgroundResource(MyApplication.getDrawableId("popupbginstructions", context));
        closeButton.setImageResource(MyApplication.getDrawableId("closebtn", context));
    }
}
