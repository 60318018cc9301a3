/*
 * A dialog for picking a color with three sliders, one per channel, whose positions are used
 * directly as red, green and blue values and are given to callers divided by 255. Each slider
 * change refreshes the numeric labels and the swatch, then reports the color to the optional
 * Listener. The buttons and the back key report cancel or confirm before dismissing, and the
 * dialog's own show and dismiss events are forwarded as well. Views are bound in the constructor,
 * so setInitialColor can be called right after it.
 */
package elvatix.android.games.jnj3d;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

//============================================================================
// ColorPickerDialog
//============================================================================
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener{

    //============================================================================
    // Listener Interface
    //============================================================================
    public interface Listener {
        /**
         * Each value the listener receives is a slider position divided by 255.
         */
        void onColorPickerColorChanged(float r, float g, float b);
        void onColorPickerPresented();
        void onColorPickerDismissed();
        void onColorPickerCancelled();
        void onColorPickerConfirmed(float r, float g, float b);
    }

    /**
     * Multiplies instead of dividing; for example, position 128 times 1/255 gives about 0.502.
     */
    private static final float ONE_BY_255 = 1.0f / 255.0f;

    private Listener listener;
    private SeekBar redSlider, greenSlider, blueSlider;
    private Button doneButton, cancelButton;
    private TextView redValue, greenValue, blueValue;
    private View colorView;

    /**
     * Maps a float to the nearest integer step; for example, 0.5 * 255 = 127.5 rounds to 128.
     * Values are not clamped here.
     */
    private static int convertToHex(float c) {
        return Math.round(c * 255.0f);
    }

    private static float convertToNormal(int i) {
        return i * ONE_BY_255;
    }

    /**
     * Reads all three sliders rather than only the one that moved, so the labels and the swatch
     * always agree.
     */
    private void update() {
        int r = redSlider.getProgress();
        int g = greenSlider.getProgress();
        int b = blueSlider.getProgress();
        redValue.setText(Integer.toString(r));
        greenValue.setText(Integer.toString(g));
        blueValue.setText(Integer.toString(b));

        colorView.setBackgroundColor(Color.rgb(r, g, b));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires when setProgress changes a value, so the listener hears the color seeded by
        // setInitialColor.
        update();
        if(listener != null) listener.onColorPickerColorChanged(getRed(), getGreen(), getBlue());
    }

    /**
     * Reports cancel before dismissing, so the listener sees cancelled and then dismissed.
     */
    private void doCancel() {
        if(listener != null) listener.onColorPickerCancelled();
        dismiss();
    }

    /**
     * Reads the values before dismissing, so the listener gets confirmed with the final color and
     * then dismissed.
     */
    private void doConfirm() {
        if(listener != null) listener.onColorPickerConfirmed(getRed(), getGreen(), getBlue());
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // The buttons are compared by identity with the views bound in the constructor.
        if(view == cancelButton) {
            doCancel();
        }
        else if(view == doneButton) {
            doConfirm();
        }
    }

    public ColorPickerDialog(Context context) {
        super(context);

        // The content must be set before the findViewById calls below, which look up views in this
        // layout.
        setContentView(R.layout.color_picker);
        setTitle("Pick Color");
        // Sizes the window to the layout in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The dialog listens to its own show and dismiss events so it can forward them to the
        // Listener.
        setOnDismissListener(this);
        setOnShowListener(this);

        colorView = findViewById(R.id.color_picker_color_view);
        redSlider = findViewById(R.id.color_picker_red_slider);
        greenSlider = findViewById(R.id.color_picker_green_slider);
        blueSlider = findViewById(R.id.color_picker_blue_slider);
        redValue = findViewById(R.id.color_picker_red_value);
        greenValue = findViewById(R.id.color_picker_green_value);
        blueValue = findViewById(R.id.color_picker_blue_value);
        doneButton = findViewById(R.id.color_picker_done);
        cancelButton = findViewById(R.id.color_picker_cancel);

        redSlider.setOnSeekBarChangeListener(this);
        greenSlider.setOnSeekBarChangeListener(this);
        blueSlider.setOnSeekBarChangeListener(this);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    /**
     * Converts each channel and sets the sliders. Each setProgress that changes a value also runs
     * update and notifies the listener; the swatch is set directly here as well.
     */
    public void setInitialColor(float r, float g, float b) {
        int rI = convertToHex(r);
        int gI = convertToHex(g);
        int bI = convertToHex(b);
        redSlider.setProgress(rI);
        greenSlider.setProgress(gI);
        blueSlider.setProgress(bI);
        colorView.setBackgroundColor(Color.rgb(rI, gI, bI));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public float getRed() {
        return convertToNormal(redSlider.getProgress());
    }

    public float getGreen() {
        return convertToNormal(greenSlider.getProgress());
    }

    public float getBlue() {
        return convertToNormal(blueSlider.getProgress());
    }

    @Override
    public void onBackPressed() {
        // Reports cancel to the listener before the default back handling runs.
        doCancel();
        super.onBackPressed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires after both cancel and confirm, since each of them dismisses the dialog.
        if(listener != null) listener.onColorPickerDismissed();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if(listener != null) listener.onColorPickerPresented();
    }
}
