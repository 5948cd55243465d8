package com.calmelin.oeg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;

/** Shows the featured app's icon in a square in the screen's top-right corner. It consumes no touches. */
public class IconView extends View {
	private final Rect square;
	private volatile Drawable icon = null;

	public IconView(Context context, int width, int height) {
		super(context);
		int side = Math.min(width, height) / 5;
		square = new Rect(width - side, 0, width, side);
	}

	/** Decodes the icon from the stream; null clears it. */
	public void setIconDrawable(InputStream in) {
		icon = in == null ? null : Drawable.createFromStream(in, null);
	}

	public boolean isIcon() { return icon != null; }

	boolean contains(int x, int y) { return square.contains(x, y); }

	@Override
	protected void onDraw(Canvas canvas) {
		if (icon != null) {
			icon.setBounds(square);
			icon.draw(canvas);
		}
	}
}
