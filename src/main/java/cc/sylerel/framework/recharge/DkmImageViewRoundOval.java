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
	
	public DkmImageViewRoundOval(Context mContext,
			AttributeSet mAttributeSet) {
		this(mContext, mAttributeSet, 0);
	}

	public DkmImageViewRoundOval(Context mContext,
			AttributeSet mAttributeSet, int mDefStyle) {
		super(mContext, mAttributeSet, mDefStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
