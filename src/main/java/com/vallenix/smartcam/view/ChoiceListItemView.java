package com.vallenix.smartcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;

/**
 * A row of a single-choice ListView: a value and a check mark. The ListView sets the checked
 * state through Checkable (setItemChecked / CHOICE_MODE_SINGLE), and the mark shows only on the
 * checked row, like the rows of ListChooseAdapter (same layout).
 */
public class ChoiceListItemView extends LinearLayout implements Checkable {
	private TextView nameTextView;
	private CheckBox checkBox;
	private boolean checked;

	public ChoiceListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_limit_flow_layout, this, true);
		nameTextView = (TextView) findViewById(R.id.flow_number);
		checkBox = (CheckBox) findViewById(R.id.check_ok);
		setChecked(false);
	}

	public void setName(String name) {
		nameTextView.setText(name);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		checkBox.setChecked(checked);
		checkBox.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
