/*
 * Shows a single-column wheel of location strings from a resource array inside a themed dialog and
 * reports the chosen string to a listener. The constructor only stores the context, listener and
 * size. onCreate inflates the layout, wires the cancel and submit texts to onClick, sizes the
 * wheel area and fills the wheel through initWheel. Submit reads the wheel position back into the
 * same array, so the array and the adapter must stay in step.
 */
package com.eldara.master.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.time.NumericWheelAdapter;
import com.eldara.master.time.OnWheelChangedListener;
import com.eldara.master.time.WheelAdapter;
import com.eldara.master.time.WheelView;

@SuppressWarnings("all")
public class CarLocationDialog extends Dialog implements View.OnClickListener{
	private WheelAdapter wheelAdapter;
    private String[] locations;
    private TextView cancelText;
    private TextView submitText;
	private boolean loaded = false;
	public Button leftButton = null;
	public Button rightButton = null;
    private LinearLayout layout;
    private NumericWheelAdapter scrollListener = null;
	private static int dialogTheme = R.style.myDialog;
	private int indexA=0;
	private int indexB=0;
	private int indexC=0;
	private WheelView wheelView = null;
	private Context context;
	private OnItemSelectListener listener ;
	private int width;
	private int height;

	public CarLocationDialog(Context context, OnItemSelectListener listener, int width, int height) {
		super(context, dialogTheme);
		this.context = context;
		this.listener = listener;
		this.width = width;
		this.height = height;
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_item_select);


		cancelText = (TextView) findViewById(R.id.tv_cancle);
		cancelText.setOnClickListener(this);

		submitText = (TextView) findViewById(R.id.tv_submit);
		submitText.setOnClickListener(this);

		layout = (LinearLayout) findViewById(R.id.date_selelct_layout);

		// The wheel area takes the full given width and a third of the height plus 10 pixels, so a
		// height of 1920 gives 650.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height/3+10);
		layout.setLayoutParams(params);

		wheelView = (WheelView) findViewById(R.id.wv_content);

		wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

		initWheel();

	}


	private void initWheel(){

			// The array is loaded on each onCreate and shared by the adapter and by onClick, which
			// indexes it with the wheel position.
			locations = context.getResources().getStringArray(R.array.car_location);
			wheelAdapter = new WheelAdapter() {
				@Override
				public int getItemsCount() {
					return locations.length;
				}

				@Override
				public String getItem(int i) {
					return locations[i];
				}

				@Override
				public int getMaximumLength() {
					// The item count doubles as the maximum length, so eight locations report 8
					// whatever their string lengths.
					return locations.length;
				}
			};
			wheelView.setAdapter(wheelAdapter);

	}

	
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // The wheel position indexes straight into locations, so it must lie between 0 and
                // locations.length - 1.
                int index = wheelView.getCurrentItem();
                if (listener != null) {
                    listener.onItemSelected(locations[index]);
                }

                // The dialog closes after submit even without a listener; with a null listener the
                // choice is simply dropped.
                dismiss();
                break;
            case R.id.tv_cancle:
                dismiss();
                break;
            default:
                break;
        }
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public interface OnItemSelectListener {
		void onItemSelected(String location);
	}
}
