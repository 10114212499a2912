/*
 * A touch-drawing view that records a signature as a list of byte-sized (x, y) points and can also
 * redraw a signature from that data. While enabled, onTouchEvent draws each stroke into a Path and
 * appends scaled points to a fixed 4000-entry buffer, with an end marker of 0xFF 0xFF after each
 * stroke. getSignatureData encodes the recorded points as "v02" plus URL-safe Base64.
 * setViewSignatureData reverses that and finds the bounding box, and onDraw on a disabled view
 * redraws the points scaled and centred to the current size.
 */
package com.welvetix.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.welvetix.commons.ZLog;

import java.io.ByteArrayOutputStream;

/**
 * Component view to get the signature input fields
 */
public class ZoopSignatureView extends View {

	private float              strokeWidth = 5f;
	private Paint              paint       = new Paint();
	private Path               path        = new Path();

	/**
	 * Number of filled entries in points; getSignatureData encodes only these entries.
	 */
	private int                  pointCount  = 0;
	
	private float              lastX, lastY;
	private final RectF        dirtyRect   = new RectF();

	// Calculated in onSizeChanged()
	private float scaleX, scaleY;

	public ZoopSignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		setEditNewSignature();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		if ( width >= height ) 
		{
			scaleX = 255f / width;
			// Integer division happens before the float cast. With width 1000 and height 333,
			// 84915/1000 gives 84, and 84/333 is about 0.2523, slightly below scaleX of 0.255.
			scaleY = (float) ( height * 255 / width) / height;
		} else
		{
			scaleY = 255f / height;
			scaleX = (float) ( width * 255 / height) / width; 
		}

		// The stroke is half a percent of the width, so a 1000-pixel-wide view draws 5-pixel
		// lines.
		strokeWidth = width * 5f / 1000f; // 0.5%
		paint.setStrokeWidth(strokeWidth);
	}
	
	public void setEditNewSignature() {
		// Allocates room for 4000 points at two bytes each. Every touch-down, every move and every
		// history sample uses one entry, and a finger-up also adds its marker.
		points = new byte[4000][2]; 
	}

	/**
	 * Clear to empty all signature data.
	 */
	public void clear() {
		path.reset();
		pointCount = 0;
		invalidate();
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// A disabled view shows loaded data rather than live input, so the path is rebuilt from
		// points at the current view size before each draw.
		if ( !isEnabled() ) {
			drawSignatureData();
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * Clamps at -2 (0xFE) rather than 0xFF, so a point on the far edge can never be read back as a
	 * stroke-end marker. Negative coordinates become 0.
	 */
	private byte toByteX(float arg) {
		int valueI = (int) (arg * scaleX);
		if ( valueI >= 0xFF ) {
			return -2;
		} else if ( valueI < 0 ) {
			return 0;
		}
		return (byte) (valueI);
	}

	private byte toByteY(float arg) {
		int valueI = (int) (arg * scaleY);
		if ( valueI >= 0xFF ) {
			return -2;
		} else if ( valueI < 0 ) {
			return 0;
		}
		return (byte) (valueI);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ( isEnabled() ) {
			float eventX = event.getX();
			float eventY = event.getY();

			try {
				switch ( event.getAction() ) {
					case MotionEvent.ACTION_DOWN:
							path.moveTo(eventX, eventY);
						lastX = eventX;
						lastY = eventY;
						// Each stroke starts by recording its first point. Later moves join on
						// from lastX and lastY.
						points[pointCount][0] = toByteX(eventX);
						points[pointCount][1] = toByteY(eventY);
						pointCount++;
						return true;
	
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
						// Finger-up writes the 0xFF 0xFF marker. The final event position is drawn
						// into the path, but for ACTION_UP it is not stored as a point.
						if ( MotionEvent.ACTION_UP == event.getAction() ) {
							// Stroke end marker
							points[pointCount][0] = (byte) 0xFF;
							points[pointCount][1] = (byte) 0xFF;
							pointCount++;
						}
		
						// Start tracking the dirty region.
						dirtyRect.left = Math.min(lastX, eventX);
						dirtyRect.right = Math.max(lastX, eventX);
						dirtyRect.top = Math.min(lastY, eventY);
						dirtyRect.bottom = Math.max(lastY, eventY);
		
						// When the hardware tracks events faster than
						// they are delivered, the
						// event will contain a history of those skipped points.
						int historySize = event.getHistorySize();
						for ( int i = 0; i < historySize; i++ ) {
							float historicalX = event.getHistoricalX(i);
							float historicalY = event.getHistoricalY(i);
							if ( historicalX < dirtyRect.left ) {
								dirtyRect.left = historicalX;
							} else if ( historicalX > dirtyRect.right ) {
								dirtyRect.right = historicalX;
							}
							if ( historicalY < dirtyRect.top ) {
								dirtyRect.top = historicalY;
							} else if ( historicalY > dirtyRect.bottom ) {
								dirtyRect.bottom = historicalY;
							}

							path.lineTo(historicalX, historicalY);
							points[pointCount][0] = toByteX(historicalX);
							points[pointCount][1] = toByteY(historicalY);
							pointCount++;
						}
		
						path.lineTo(eventX, eventY);
						if ( MotionEvent.ACTION_MOVE == event.getAction() ) {
							points[pointCount][0] = toByteX(eventX);
							points[pointCount][1] = toByteY(eventY);
							pointCount++;
						}
						// The area is padded by 2.5 pixels on each side so the stroke's edges get
						// redrawn as well. The int casts drop the fractional part.
						invalidate(
								(int) (dirtyRect.left - 2.5f),
								(int) (dirtyRect.top - 2.5f),
								(int) (dirtyRect.right + 2.5f),
								(int) (dirtyRect.bottom + 2.5f));
		
						lastX = eventX;
						lastY = eventY;
		
						return true;
	
					default:
						return false;
				}
			} catch ( Exception e ) {
				// Any exception is logged with the count reached, and pointCount is then pinned at
				// the buffer size of 4000.
				ZLog.exception(677173, e);
				ZLog.error(677173, pointCount);
				pointCount = 4000;
				return true;
			}
		} else {
			return false;
		}
	}

	private byte[][] points;

	/**
	 * Get current signature data generated by user.
	 * @return String containing signature internal data with base64 encoding
	 */
	public String getSignatureData() {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Writes x then y for each point. ByteArrayOutputStream.write keeps the low 8 bits, so
		// negative bytes such as markers come out as 0xFE or 0xFF.
		for ( int i = 0; i < pointCount; i++ ) {
			stream.write(points[i][0]);
			stream.write(points[i][1]);
		}

		byte[] encodedImage = stream.toByteArray();
		return "v02" + Base64.encodeToString(encodedImage, Base64.URL_SAFE | Base64.NO_WRAP);
	}
	
	/**
	 * A value of minX below zero means setViewSignatureData has not loaded any data yet. In that
	 * case drawSignatureData keeps the existing path.
	 */
	private int minX = -1;
	private int minY = -1;
	private int maxX = 0;
	private int maxY = 0;
	
	/**
	 * Draw the signature data obtained from {@link #getSignatureData()}.
	 * Used while the view is disabled.
	 */
	public void drawSignatureData() {
		float scale;
		int initialX = 0;
		int initialY = 0;
		int drawX;
		int drawY;
		boolean isFirst = true;
		
		// Nothing was loaded yet, so keep the current path.
		if ( minX < 0 ) {
			return;
		}
		
		// The drawing first fits the width, and switches to fitting the height if the scaled
		// height would not fit. For a 600x400 view with x from 10 to 210 and y from 20 to 120, the
		// scale is 3, the height is 300 (less than 400), and initialY is 50.
		scale = (float)this.getWidth()/(maxX-minX);
		if ( (maxY-minY)*scale >= this.getHeight() ) {
			scale = (float)this.getHeight()/(maxY-minY);
			initialX = (this.getWidth()-(int)((maxX-minX)*scale))/2;
		} else {
			initialY = (this.getHeight()-(int)((maxY-minY)*scale))/2;
		}
		
		path.reset();
		// This loop walks the whole loaded array. After a marker, the next point starts a new
		// subpath with moveTo instead of being joined by a line.
		for (int i = 0; i < points.length; i++) {
			drawX = (int) (((float)(points[i][0] & 0x000000ff) - minX) * scale) + initialX;
			drawY = (int) (((float)(points[i][1] & 0x000000ff) - minY) * scale) + initialY;
			if ( isFirst ) {
				path.moveTo(drawX, drawY);
				isFirst = false;
			} else {
				if ( (byte)(-1) == points[i][0] && (byte)(-1) == points[i][1] ) {
					isFirst = true;
				} else {
					path.lineTo(drawX, drawY);
				}
			}
			
		}
	}


	/**
	 * Set signature data to render on {@link com.welvetix.api.ZoopSignatureView}.
	 *
	 * @param signatureData Data obtained by the function {@link #getSignatureData()}
	 */
	public void setViewSignatureData(String signatureData) {
		
		// The input must start with "v02". A string shorter than three characters makes substring
		// throw, and any other prefix leaves the view unchanged.
		if ( 0 == signatureData.substring(0, 3).compareTo("v02") ) {
			int pointLength;
			
			byte[] data = Base64.decode(signatureData.substring(3).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
			// The decoded bytes are read as x,y pairs, so the byte count must be even, or the
			// pairing loop reads past the end.
			pointLength = data.length/2;
			points = new byte[pointLength][2];
			
			minX = 255;
			minY = 255;
			maxX = 0;
			maxY = 0;
			for (int i = 0, j = 0; i < data.length; i += 2, j += 1 ) {
				points[j][0] = data[i];
				points[j][1] = data[i+1];
				
				int valueX = points[j][0] & 0x00ff;
				int valueY = points[j][1] & 0x00ff;
				// Marker bytes of 0xFF are left out of the bounds, so the end-of-stroke markers
				// cannot stretch maxX or maxY to 255.
				if ( 0xff != valueX ) {
					if ( valueX < minX )
						minX = valueX;
					if ( valueX > maxX )
						maxX = valueX;
				}
				if ( 0xff != valueY ) {
					if ( valueY < minY )
						minY = valueY;
					if ( valueY > maxY )
						maxY = valueY;
				}
			}
			drawSignatureData();
		}
		
	}

}
