/*
 * Draws a 320x240 emulated screen scaled to fit the view and lays a touch layer over it: a virtual
 * joystick plus image buttons that send key codes to the emulator's input method. Touch points are
 * mapped back into 320x240 space using the offset and scale set by setScreenScale. update then
 * moves the joystick and Element.onPressed tests the buttons, and ACTION_UP releases the key held
 * in currentKeyCode. arrowKeyStates records which of the four joystick keys is down, so a change
 * of direction releases the others. The layer fades in on a touch and fades out three seconds
 * after the last one, and when the fit scale is fractional a corner icon switches between the
 * whole and exact scales.
 */
package com.drasavex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.Vector;

import org.microemu.android.MicroEmulatorActivity;
import org.microemu.android.device.AndroidFontManager;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.android.device.ui.AndroidCanvasUI;
import org.microemu.android.device.ui.CanvasView;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class PKCanvasView extends CanvasView {
	/**
	 * Largest scale at which 320x240 fits the view, possibly fractional; it is set only in
	 * onSizeChanged.
	 */
	float originScale;
	/**
	 * Scale in use: either the whole part of originScale or originScale itself after the corner
	 * icon is tapped.
	 */
	float currentScale;
	int offsetX;
	int offsetY;
	int W;
	int H;
	public PKCanvasView(Context context,AndroidCanvasUI canvasUI) {
		super(context,canvasUI);
	}

	/**
	 * Centres the scaled area. For example, a 1200x800 view at scale 3 gives offsetX
	 * (1200-960)/2=120 and offsetY (800-720)/2=40. Font sizes are divided by the scale after
	 * AndroidFontManager is cleared; at scale 2 they become 14, 10 and 8.
	 */
	public void setScreenScale(float scale){
		currentScale = scale;
		this.offsetX = (int)(this.screenWidth-320*scale)/2;
		this.offsetY = (int)(this.screenHeight-240*scale)/2;
		this.setScreenScale(this.offsetX,this.offsetY,scale,scale);
		AndroidFontManager.clear();
		MicroEmulatorActivity.config.FONT_SIZE_LARGE = (int)(28/scale);
		MicroEmulatorActivity.config.FONT_SIZE_MEDIUM = (int)(20/scale);
		MicroEmulatorActivity.config.FONT_SIZE_SMALL = (int)(16/scale);
	}
	/**
	 * Scaling comes before translation, so an emulated point (px,py) lands at (px*scaleX+offsetX,
	 * py*scaleY+offsetY); onTouchEvent undoes exactly this mapping.
	 */
	public void setScreenScale(int offsetX,int offsetY,float scaleX,float scaleY){
		this.screenX = offsetX;
		this.screenY = offsetY;
		this.screenScaleX = scaleX;
		this.screenScaleY = scaleY;
		this.scale = new Matrix();
		this.scale.postScale(scaleX,scaleY);
		this.scale.postTranslate(offsetX,offsetY);
	}
	
	@Override
	protected void onSizeChanged(int w, int h,int old_w,int old_h){
		// Example: a 1200x800 view gives scalex 3.75 and scaley 3.333, so originScale is 3.333 and
		// the view starts at 3. A view smaller than 320x240 gives a whole part of 0, which is why
		// doDraw and onPressed check currentScale!=0 before dividing by it.
		float scalex = (float)w / 320;
		float scaley = (float)h / 240;
		// originScale keeps the exact fit; the view starts at its whole-number part
		originScale = Math.min(scalex, scaley);
		float wholeScale = (int)originScale;
		this.currentScale = wholeScale;
		this.screenWidth = w;
		this.screenHeight = h;
		this.setScreenScale(currentScale);
		AndroidFontManager.clear();
		MicroEmulatorActivity.config.FONT_SIZE_LARGE = (int)(28/wholeScale);
		MicroEmulatorActivity.config.FONT_SIZE_MEDIUM = (int)(20/wholeScale);
		MicroEmulatorActivity.config.FONT_SIZE_SMALL = (int)(16/wholeScale);
		super.onSizeChanged(w,h,old_w,old_h);
	}
	
	/**
	 * This is a field initializer, so it runs during view construction after the superclass
	 * constructor; that is how its constructor can already read assets through this view's
	 * resources.
	 */
	Element mElement = new Element(); 
	
	/**
	 * Touch button in 320x240 space with an inclusive hit box from (x,y) to (right,bottom), and
	 * bitmaps centred on the box; a 45x25 box at x=0 with a 55-wide bitmap gives normalX =
	 * 0-(55-45)/2 = -5.
	 */
	class MRect{
		public MRect(int x,int y,int w,int h,Bitmap normal,Bitmap push,boolean isOverlay,int keyCode){
			this.x = x;
			this.y = y;
			this.right = x+w;
			this.bottom = y+h;
			this.isOverlay = isOverlay;
			this.keyCode = keyCode;
			this.normal = normal;
			this.push = push;
			if(normal!=null){
				this.normalX = x-(normal.getWidth() - w)/2;
				this.normalY = y-(normal.getHeight() - h)/2;
			}
			if(push!=null){
				this.pushX = x-(push.getWidth() - w)/2;
				this.pushY = y-(push.getHeight() - h)/2;
			}
			
		}
		
		int x;
		int y;
		int right;
		int bottom;
		int normalX;
		int normalY;
		int pushX;
		int pushY;
		
		Bitmap normal;
		Bitmap push;
		boolean isOverlay;
		int keyCode;
		
		public boolean inRect(int x,int y){
			return this.x <= x && x <= right && this.y <= y && y <= bottom;
		}
		
		/**
		 * On a hit it sends keyCode through pressedKey and vibrates for 30 ms if the activity
		 * reference is still set. Returning true lets onPressed stop at the first box that
		 * matches.
		 */
		public boolean checkPressed(AndroidInputMethod inputMethod,int px,int py){
			if(inRect(px,py)){
				pressedKey(inputMethod,keyCode);
				if(MicroEmulatorActivity.instance.get()!=null){
					Vibrator vibrator = (Vibrator) MicroEmulatorActivity.instance.get().getSystemService(Context.VIBRATOR_SERVICE); 
					vibrator.vibrate(30); 
				}
				int order = keyOrder(keyCode);
				if(order>=0){
					arrowKeyStates[order] = true;
				}
				return true;
			}else{
				return false;
			}
			
		}
		
		/**
		 * Shows the pressed bitmap only while this box's key is the one in currentKeyCode, and
		 * overlay boxes draw the normal image beneath it. The caller's paint carries the fade
		 * alpha.
		 */
		public void draw(Canvas canvas,Paint p){
			if(currentKeyCode == keyCode){
				if(this.isOverlay)
					canvas.drawBitmap(normal,normalX,normalY,p);
				canvas.drawBitmap(push,pushX,pushY,p);
			}else{
				canvas.drawBitmap(normal,normalX,normalY,p);
			}
		}
	}
	
	/**
	 * Holds the overlay buttons and the fade state; the draw alpha runs from startAlpha to
	 * endAlpha between startTime and endTime.
	 */
	public class Element{
		Vector<MRect> regions;
		int alpha = 100;
		long startTime = 0;
		long endTime = 0;
		int startAlpha = 0;
		int endAlpha = 0;
		Bitmap push;
		Bitmap fullScreenOn;
		Bitmap fullScreenOff;
		Bitmap pushjt;
		public boolean visible = false;
		
		/**
		 * Each asset stream is opened, decoded and closed in turn, and boxes are added in the
		 * order onPressed tests them. A failure is only printed, so only the boxes added before it
		 * remain, and regions stays null if the failure comes before it is created.
		 */
		public Element(){
			
			try{
				
				InputStream is = PKCanvasView.this.getResources().getAssets().open("num.png");
				push = BitmapFactory.decodeStream(is);
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("fs-on.png");
				fullScreenOn = BitmapFactory.decodeStream(is);
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("fs-off.png");
				fullScreenOff = BitmapFactory.decodeStream(is);
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("jt.png");
				pushjt = BitmapFactory.decodeStream(is);
				is.close();

				is = PKCanvasView.this.getResources().getAssets().open("left-soft-key-down.png");
				Bitmap leftdown = BitmapFactory.decodeStream(is);
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("right-soft-key-down.png");
				Bitmap rightdown = BitmapFactory.decodeStream(is);
				is.close();
				regions = new Vector<MRect>();
				is = PKCanvasView.this.getResources().getAssets().open("left-soft-key.png");
				// The soft-key boxes are 45x25 at y 215, so they reach the bottom edge at 240, one
				// in each bottom corner.
				regions.add(
				new MRect(
					0,
					215,
					45,25,
					BitmapFactory.decodeStream(is),
					leftdown,
					true,
					-6
				));
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("right-soft-key.png");
				regions.add(
					new MRect(
						275,
						215,
						45,25,
						BitmapFactory.decodeStream(is),
						rightdown,
						true,
						-7
					));
				is.close();

				is = PKCanvasView.this.getResources().getAssets().open("jt.png");
				// These four jt.png boxes sit to the left, above, below and to the right of the
				// Num5 box at (35,150), and carry -3, -1, -2 and -4 around its -5.
				regions.add(
				new MRect(
					10,
					159,
					15,21,
					BitmapFactory.decodeStream(is),
					pushjt,
					true,
					-3
				));
				is.close();

				is = PKCanvasView.this.getResources().getAssets().open("jt.png");
				regions.add(
				new MRect(
					38,
					129,
					23,13,
					BitmapFactory.decodeStream(is),
					pushjt,
					true,
					-1
				));
				is.close();

				is = PKCanvasView.this.getResources().getAssets().open("jt.png");
				regions.add(
				new MRect(
					38,
					195,
					23,13,
					BitmapFactory.decodeStream(is),
					pushjt,
					true,
					-2
				));
				is.close();

				is = PKCanvasView.this.getResources().getAssets().open("jt.png");
				regions.add(
				new MRect(
					75,
					160,
					15,21,
					BitmapFactory.decodeStream(is),
					pushjt,
					true,
					-4
				));
				is.close();

				is = PKCanvasView.this.getResources().getAssets().open("Num5.png");
				regions.add(
					new MRect(
						35,
						150,
						35,37,
						BitmapFactory.decodeStream(is),
						push,
						true,
						-5
					));
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("Num0.png");
				// The digit boxes run up the right edge and send the character codes 48, 49, 51,
				// 55 and 57, which are '0', '1', '3', '7' and '9'.
				regions.add(
					new MRect(
					241,
					179,
					36,31,
					BitmapFactory.decodeStream(is),
					push,
					true,
					48
					));
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("Num1.png");
				regions.add(
					new MRect(
					280,
					148,
					36,31,
					BitmapFactory.decodeStream(is),
					push,
					true,
					49
				));
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("Num3.png");
				regions.add(
					new MRect(
					280,
					101,
					36,31,
					BitmapFactory.decodeStream(is),
					push,
					true,
					51
				));
				
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("Num7.png");
				regions.add(
					new MRect(
					280,
					53,
					36,31,
					BitmapFactory.decodeStream(is),
					push,
					true,
					55
				));
				is.close();
				is = PKCanvasView.this.getResources().getAssets().open("Num9.png");
				regions.add(
					new MRect(
					280,
					8,
					36,31,
					BitmapFactory.decodeStream(is),
					push,
					true,
					57
				));
				is.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Only a real change of visibility restarts the 500 ms fade, so repeated calls with the
		 * same value do not reset it. Showing fades from 0 to 180, and hiding from 180 to 0.
		 */
		public void setVisible(boolean visible){
			if(this.visible!=visible){
				this.visible = visible;
				this.startTime = System.currentTimeMillis();
				this.endTime = this.startTime + 500;
				if(visible){
					this.startAlpha = 0;
					this.endAlpha = 180;
				}else{
					this.startAlpha = 180;
					this.endAlpha = 0;
				}
			}
		}
		
		
		public void doDraw(Canvas canvas){
			Paint p = new Paint();
			long time = System.currentTimeMillis();
			// lastTouchTime lies three seconds after the latest touch, so hiding begins once that
			// time passes.
			if(time>lastTouchTime){
				this.setVisible(false);
			}
			boolean show = this.visible;
			// Inside the fade window the layer is drawn even after visible turns false. Example:
			// when hiding, 250 ms into the window gives (0-180)*250/500+180 = 90. Outside the
			// window a visible layer uses the Paint's default full opacity.
			if(time >= startTime && time<=endTime){
				int alpha = (int)((endAlpha-startAlpha)*(time-startTime)/(endTime - startTime) + startAlpha);
				p.setAlpha(alpha);
				show = true;
			}
			if(show){
				try{
					
					InputStream is = PKCanvasView.this.getResources().getAssets().open("joystick.png");
					Bitmap jt = BitmapFactory.decodeStream(is);
					is.close();
					is = PKCanvasView.this.getResources().getAssets().open("joystick_bg.png");
					Bitmap jtb = BitmapFactory.decodeStream(is);
					is.close();
					// The knob bitmap is offset by 26 so that it is centred on _touchingPoint,
					// while the background stays at backgroundX and backgroundY.
					canvas.drawBitmap(jtb,backgroundX,backgroundY,p);
					canvas.drawBitmap(jt,_touchingPoint.x-26,_touchingPoint.y-26,p);

					for(MRect region:regions){
						region.draw(canvas, p);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// The toggle icon appears only when the fit scale has a fractional part above 0.01,
			// that is, when the whole and exact scales differ.
			if(currentScale!=0 && originScale-(int)originScale>0.01){
				Rect r = canvas.getClipBounds();
				// The wide clip lets the icon draw in the margin outside 320x240, and the saved
				// bounds are restored afterwards. x and y give the view's top-right corner in
				// emulated units: with offsets 120 and 40 at scale 3, x=(1200-120)/3=360 and
				// y=-13.
				canvas.clipRect(new Rect(-320,-240,640,480), Region.Op.REPLACE);
				int x = (int)((screenWidth-offsetX)/currentScale);
				int y = (int)(-offsetY/currentScale);
				// fullScreenOn shows while the smaller whole scale is in use; fullScreenOff shows
				// once the exact scale is applied.
				if(originScale-currentScale>0.01){
					canvas.drawBitmap(fullScreenOn,x-30,y,new Paint());
				}else{
					canvas.drawBitmap(fullScreenOff,x-30,y,new Paint());
				}

				canvas.clipRect(r, Region.Op.REPLACE);
				
			}
		}
		
		/**
		 * x and y are already in 320x240 space. The icon's hit box matches where doDraw places it,
		 * 30x30 left of the top-right corner, and a tap flips between originScale and its whole
		 * part.
		 */
		public void onPressed(AndroidInputMethod inputMethod,int x,int y){
			for(MRect region:regions){
				if(region.checkPressed(inputMethod,x,y)){
					break;
				}
			}
			
			if(currentScale!=0 && originScale-(int)originScale>0.01){
				int ox = (int)((screenWidth-offsetX)/currentScale);
				int oy = (int)(-offsetY/currentScale);
				if(x <=ox && x>=ox-30 && y >= oy && y<=oy+30){
					if(originScale-currentScale>0.01){
						setScreenScale(originScale);
					}else{
						setScreenScale((int)originScale);
					}
				}
			}
		}
		
	}

	int screenX = 0;
	int screenY = 0;
	float screenScaleX = 1;
	float screenScaleY = 1;
	int screenWidth;
	int screenHeight;

	int backgroundX = 5;
	int backgroundY = 125;

	/**
	 * Down state of the four joystick keys, indexed by keyOrder; arrowKeys lists the same codes in
	 * the same order.
	 */
	public boolean[] arrowKeyStates = new boolean[4];
	public int[] arrowKeys = new int[]{50,52,54,56};

	//初始点的x
	public float initx = backgroundX+45;
	//初始点的y
	public float inity = backgroundY+45;

	//触摸在光标上的点
	public Point _touchingPoint = new Point(backgroundX+45,backgroundY+45);


	/**
	 * Gives the index of a joystick code within arrowKeys, or -1 for any other code so that
	 * callers skip the state array.
	 */
	public int keyOrder(int keyCode){
		switch(keyCode){
			case 50:
				return 0;
			case 52:
				return 1;
			case 54:
				return 2;
			case 56:
				return 3;
			default:
				return -1;
		}
	}
	/**
	 * Key pressed most recently by a button or the joystick; 0 means none, and releasedKey then
	 * does nothing.
	 */
	int currentKeyCode;

	void pressedKey(AndroidInputMethod inputMethod,int keyCode){
		currentKeyCode = keyCode;
		inputMethod.buttonPressed(keyCode);
		int order = keyOrder(currentKeyCode);
		if(order>=0){
			arrowKeyStates[order] = true;
		}
	}

	void releasedKey(AndroidInputMethod inputMethod){
		if(currentKeyCode!=0){
			inputMethod.buttonReleased(currentKeyCode);
			int order = keyOrder(currentKeyCode);
			currentKeyCode = 0;
			if(order>=0){
				arrowKeyStates[order] = false;
			}
		}
	}

	private long lastTouchTime = 0;
	/**
	 * keyCode must be one of the four arrow codes, since index -1 would fail. The direction is
	 * pressed unless already down, and any other direction still marked down is released straight
	 * through the input method, leaving currentKeyCode on the new key.
	 */
	public void joystickKey(AndroidInputMethod inputMethod,int keyCode){
		int order = keyOrder(keyCode);
		if(!arrowKeyStates[order]){
			pressedKey(inputMethod,keyCode);
		}
		for(int i=0;i<4;i++){
			if(i!=order){
				if(arrowKeyStates[i]){
					inputMethod.buttonReleased(arrowKeys[i]);
					arrowKeyStates[i] = false;
				}
			}
		}
	}

	@Override
	  public void onDraw(Canvas androidCanvas) {
		// update(null) replays the last stored event, so during a drag the knob and joystick keys
		// are re-checked every frame.
		super.onDraw(androidCanvas);
		update(null);
		mElement.doDraw(androidCanvas);
	  }

	private MotionEvent lastEvent;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An overlay that handles the event ends processing before the touch layer sees it.
		if (overlay != null && overlay.onTouchEvent(event)) {
			return true;
		}
		if(!mElement.visible){
			this.mElement.setVisible(true);
		}
		lastTouchTime = System.currentTimeMillis()+3000;

		Device device = DeviceFactory.getDevice();
		AndroidInputMethod inputMethod = (AndroidInputMethod) device.getInputMethod();
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Undoes setScreenScale: with offset 120 and scale 3, a raw x of 270 becomes (270-120)/3 =
		// 50. The event is then relocated so that update and the superclass also receive emulated
		// coordinates.
		x = (int)((float)(x - screenX) / screenScaleX);
		y = (int)((float)(y - screenY) / screenScaleY);

		event.setLocation(x, y);
		update(event);

		// Moves are handled only through update; ACTION_UP releases the held key.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				mElement.onPressed(inputMethod, x, y);
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				break;
			}
			case MotionEvent.ACTION_UP:{
				releasedKey(inputMethod);
			}
		}
		return super.onTouchEvent(event);
	}

	private Boolean _dragging = false;
	/**
	 * A null argument reuses the stored event. A drag starts only on an ACTION_DOWN within 90 of
	 * the joystick centre (50,170), and ends on ACTION_UP.
	 */
	public void update(MotionEvent e){
		Device device = DeviceFactory.getDevice();
		AndroidInputMethod inputMethod = (AndroidInputMethod) device.getInputMethod();
		if (e != null || lastEvent != null) {
			if(e == null && lastEvent != null) {
				e = lastEvent;
			} else {
				lastEvent = e;
			}
			if(e.getAction() == MotionEvent.ACTION_UP) {
				_dragging = false;
			} else if(e.getAction() == MotionEvent.ACTION_DOWN) {

				float radius = 90;

				float dY = e.getY() - inity;
				float dX = e.getX() - initx;

				float distance = (float) Math.sqrt(dX*dX + dY*dY);

				if(distance < radius) {
					_dragging = true;
				}
			}

			if(_dragging) {
				double angle = Math.atan2(e.getY() - inity, e.getX() - initx);
				// Converts radians to whole degrees; screen y grows downward, so 90 degrees points
				// below the centre.
				double degrees = Math.round(angle / 0.01745329251994329444444444444444);

				float dY = e.getY() - inity;
				float dX = e.getX() - initx;

				float distance = (float) Math.sqrt(dX*dX + dY*dY);
				// The knob is held within 36 of the centre. Example: a touch at (80,210) gives dX
				// 30, dY 40 and distance 50, clamped to 36, so the knob lands at (71,198) and the
				// angle is 53 degrees.
				distance = Math.min(distance, 36);

				_touchingPoint.x = (int)(initx + distance * Math.cos(angle));
				_touchingPoint.y = (int)(inity + distance * Math.sin(angle));

				// Within 5 of the centre no key is sent. 64..124 degrees sends 56, -24..22 sends
				// 54, past -154 or 151 sends 52, and -118..-56 sends 50; angles between sectors,
				// like 53, send nothing and leave the held key down.
				if(distance > 5) {
					if(degrees>=64.0 && degrees<=124.0) {
						joystickKey(inputMethod,56);
					}else if(degrees>=-24.0 && degrees<=22.0){
						joystickKey(inputMethod,54);
					}else if((degrees<=-154.0 && degrees>=-180.0)||(degrees>=151.0&&degrees<=180.0)) {
						joystickKey(inputMethod,52);
					}else if(degrees<=-56.0 && degrees>=-118.0) {
						joystickKey(inputMethod,50);
					}
				}

			} else if(!_dragging) {
				// When not dragging, the knob snaps back to the centre.
				_touchingPoint.x = (int)initx;
				_touchingPoint.y = (int)inity;


			}
		}
	}
}
