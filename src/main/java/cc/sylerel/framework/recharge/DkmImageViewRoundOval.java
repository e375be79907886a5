/*
 * An ImageView subclass whose constructors all chain to the three-argument form and whose onDraw
 * draws exactly as ImageView does. rids holds eight floats: the first four are 20 and the rest 0.
 */
package cc.sylerel.framework.recharge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DkmImageViewRoundOval extends ImageView {
	
	private float[] rids = { 20.0f, 20.0f, 20.0f,
			20.0f, 0.0f, 0.0f, 0.0f, 0.0f };

	private int mRoundRadius;

	public DkmImageViewRoundOval(Context context) {
		this(context,null);
	}
	
	public DkmImageViewRoundOval(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DkmImageViewRoundOval(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
