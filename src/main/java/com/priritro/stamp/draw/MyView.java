/*
 * Implements a finger-drawing canvas that keeps a view-sized ARGB bitmap (mBitmap, painted through
 * mCanvas) and copies it to the screen in onDraw. After the copy, onDraw calls AdjBrush, which
 * draws the stroke in progress (mPath) or a shape from (sX, sY) to (mX, mY) using BrushType and
 * DrawType. AdjBrush and AdjCircle set per-brush effects on the paint they are given and restore
 * its colour afterwards. draw_rainbow_type stamps stars straight into mCanvas. mCanvas only exists
 * after onSizeChanged, so clearscreen, clearReg and draw_rainbow_type need a view that has been
 * laid out.
 */
package com.priritro.stamp.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MyView extends View {
	/**
	 * Freehand path that onDraw passes to AdjBrush when DrawType is 0 or 1.
	 */
	public Path  mPath;
	public Paint mPaint;
	public int    BgColor;
	/**
	 * Template paint: draw_rainbow_type draws stars with a copy of it, so star colours never touch
	 * mPaint.
	 */
	public Paint rPaint;
	/**
	 * mX, mY is the current touch point; sX, sY is where a line, oval or rectangle started.
	 */
	public float mX, mY,sX,sY;
	public Bitmap mBitmap;
	public Canvas mCanvas;
	/**
	 * AdjBrush draws shapes (DrawType 2 to 6) only while this is true.
	 */
	public boolean ovalflg=false;
	/**
	 * Brush effect read by AdjBrush and AdjCircle: 7 erases, 8 and 9 draw nothing there, 10 draws
	 * rainbow stripes, 1 to 5 add blur or emboss filters.
	 */
	int BrushType=0;
	/**
	 * 0 or 1 means freehand path; 2 line, 3 oval outline, 4 rectangle outline, 5 filled oval, 6
	 * filled rectangle.
	 */
	int DrawType=0;
    public Paint mBitmapPaint;
	public  Context context;
	/**
	 * Eleven colours that draw_rainbow_type picks from by index, so valid indexes are 0 to 10.
	 */
	public int [] rainbow={Color.RED,0xFFFF7F00,0xFFFFBB00 ,Color.YELLOW,0xFFAFFF00,Color.GREEN,Color.CYAN,0xFF007FFF,Color.BLUE,0xFF6600FF,Color.MAGENTA};
	public int Cindex=0;
	public int zCirIndex;
	/**
	 * Both paints get the same round-cornered 6 px stroke setup; only mPaint gets a colour (red)
	 * and serves as the user's brush.
	 */
	public MyView(Context c, AttributeSet attrs) {
		super(c,attrs);
		context=c;
		rPaint =new Paint();
		rPaint.setAntiAlias(true);
		rPaint.setDither(true);
		rPaint.setStyle(Paint.Style.STROKE);
		rPaint.setStrokeJoin(Paint.Join.ROUND);
		rPaint.setStrokeCap(Paint.Cap.ROUND);
		rPaint.setStrokeWidth(6);

		mPaint =new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);

		mPath = new Path();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new bitmap replaces the old one on every resize, so earlier drawing is not carried
		// over; Bitmap.createBitmap throws when w or h is 0.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);

		 // Every size change resets the background colour to white.
		 BgColor = Color.WHITE;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setFilterBitmap(true);

        // Must run after mCanvas is created, because clearscreen draws into it.
        clearscreen();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stored bitmap goes down first, then the live stroke is drawn on the screen canvas,
		// so the preview is shown without being written into mBitmap.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		AdjBrush(canvas,mPath,BrushType,mPaint,DrawType);
	}
	
	public void clearscreen()
	{
		// With globalC.imgFlg set, the view background is globalC.bitmap; otherwise it is the
		// solid BgColor.
		if(globalC.imgFlg)
		{
	      Drawable d = new BitmapDrawable(getResources(), globalC.bitmap);
			this.setBackgroundDrawable(d);
		}else {
		  this.setBackgroundColor(BgColor);
		}
	    // CLEAR mode zeroes every pixel, so the background set above shows through; drawing
	    // TRANSPARENT in the default blend mode would leave the pixels unchanged.
	    mCanvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
	    invalidate();
	}
	/**
	 * Paints an opaque white rectangle over the region on the bitmap. This covers the drawing
	 * rather than making it transparent, so an image background stays hidden there.
	 */
	public void clearReg(float lx,float ly,float x,float y)
	{
		
		 Paint p= new Paint();
		 p.setStyle(Paint.Style.FILL);
		 p.setColor(Color.WHITE);
	     mCanvas.drawRect(lx, ly, x, y, p);
	    invalidate();
	}
	// 数组第1到第4个元素（下标1..4）按数值拼成int，第1个元素为int最高字节，第4个元素为int最低字节
	public static int byteArrayToInt(String[] textArray) {

		// Element 0 is ignored. With elements 1 to 4 = "1","2","3","4" the result is 1<<24 | 2<<16
		// | 3<<8 | 4 = 16909060. Values above 255 spill into the neighbouring byte through the OR,
		// and non-numeric text throws NumberFormatException.
		return Integer.valueOf(textArray[4]) | Integer.valueOf(textArray[3]) << 8 | Integer.valueOf(textArray[2]) << 16 | Integer.valueOf(textArray[1]) << 24;
	}

	/**
	 * 整型拆分为4个字节，int值的最高字节为数组的第1个值
	 */
	public static int[] intToByteArray(final int integer) {

		// Each slot is masked to 0..255: 16909060 gives {1,2,3,4}, and -1 gives {255,255,255,255}.
		int[] byteArray = new int[4];

		for (int n = 0; n < 4; n++) {
			int offset = (byteArray.length - 1 - n) * 8;
			byteArray[n] = ((integer >> offset) & 0xFF);
		}
		return byteArray;
	}

	/**
	 * Builds a dash stamp 2 px long whose band is 2*sub thick, with sub = w/(2*maz). Types 0 to 4
	 * shift the band: 0 spans [-sub,sub], 1 [sub,3sub], 2 [-3sub,-sub], 3 [3sub,5sub], 4
	 * [-5sub,-3sub]. With maz 5 the five bands cover the full width: w=20 gives sub=2 and bands
	 * from y=-10 to 10. Any other type returns an empty path.
	 */
	private static Path drawPath(float w,int type,int maz) {
		float sub = w/(maz*2);
		  Path p = new Path();

		  switch(type)
		  {
		  case 0:
			    p.moveTo(0, 0+sub);
			    p.lineTo(2, 0+sub);
			    p.lineTo(2, 0-sub);
			    p.lineTo(0, 0-sub);
			    break;
		  case 1:
			    p.moveTo(0, 3*sub);
			    p.lineTo(2, 3*sub);
			    p.lineTo(2, 1*sub);
			    p.lineTo(0, 1*sub);
			    break;
		  case 2:
			    p.moveTo(0, -3*sub);
			    p.lineTo(2, -3*sub);
			    p.lineTo(2, -1*sub);
			    p.lineTo(0, -1*sub);
			    break;
		  case 3:
			    p.moveTo(0, 5*sub);
			    p.lineTo(2, 5*sub);
			    p.lineTo(2, 3*sub);
			    p.lineTo(0, 3*sub);
			    break;
		  case 4:
			    p.moveTo(0, -5*sub);
			    p.lineTo(2, -5*sub);
			    p.lineTo(2, -3*sub);
			    p.lineTo(0, -3*sub);
			    break;
		  }
		  return p;
		 }

	
	 private void draw_Line(float startX, float startY,float stopX, float stopY,Canvas myCanvas,Paint myPaint,int myBrushType) {

		 // Clears the path effect and mask filter that earlier brushes may have left on the shared
		 // paint.
		 myPaint.setStyle(Paint.Style.STROKE);
		 myPaint.setPathEffect(null);
		 myPaint.setMaskFilter(null);
		 // Brush type 7 erases. CLEAR punches transparency into the target canvas. This also
		 // overwrites the caller's paint colour; AdjBrush restores it afterwards.
		 if (myBrushType==7) {
			       
		       myPaint.setColor(Color.TRANSPARENT);
		       myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		 }else
		 {
			 myPaint.setXfermode(null);
		 }

			 // A zero extent is widened by 1 px, so a tap without movement still leaves a mark.
			 if (startX==stopX) {stopX=startX+1;}
			 if (startY==stopY) {stopY=startY+1;}
			 myCanvas.drawLine(startX, startY,stopX, stopY,myPaint); 

	 }
	 
	 private void draw_OvalNoFill(float startX, float startY,float stopX, float stopY,Canvas myCanvas,Paint myPaint,int myBrushType) {
		 
		 myPaint.setStyle(Paint.Style.STROKE);
		 myPaint.setPathEffect(null);
		 myPaint.setMaskFilter(null);
		 if (myBrushType==7) {
		       
		       myPaint.setColor(Color.TRANSPARENT);
		       myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		 }else
		 {
			 myPaint.setXfermode(null);
		 }	
		 if (startX==stopX) {stopX=startX+1;}
		 if (startY==stopY) {stopY=startY+1;}
		 RectF rt=new RectF(startX, startY,stopX,stopY);
		 myCanvas.drawOval(rt, myPaint);
	 }
	
	 private void draw_OvalFill(float startX, float startY,float stopX, float stopY,Canvas myCanvas,Paint myPaint,int myBrushType) {
		 
		 myPaint.setStyle(Paint.Style.FILL);		
		 myPaint.setPathEffect(null);
		 myPaint.setMaskFilter(null);
		 if (myBrushType==7) {
		       
		       myPaint.setColor(Color.TRANSPARENT);
		       myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		 }else
		 {
			 myPaint.setXfermode(null);
		 }	
		 if (startX==stopX) {stopX=startX+1;}
		 if (startY==stopY) {stopY=startY+1;}
		 RectF rt=new RectF(startX, startY,stopX,stopY);
		 myCanvas.drawOval(rt, myPaint);
		 myPaint.setStyle(Paint.Style.STROKE);
	 }
	 
	 /**
	  * Same flow as draw_OvalNoFill, but draws a rectangle outline.
	  */
	 private void draw_RectNoFill(float startX, float startY,float stopX, float stopY,Canvas myCanvas,Paint myPaint,int myBrushType) {
		 
		 myPaint.setStyle(Paint.Style.STROKE);
		 myPaint.setPathEffect(null);
		 myPaint.setMaskFilter(null);
		 if (myBrushType==7) {
		       
		       myPaint.setColor(Color.TRANSPARENT);
		       myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		 }else
		 {
			 myPaint.setXfermode(null);
		 }	
		 
		 if (startX==stopX) {stopX=startX+1;}
		 if (startY==stopY) {stopY=startY+1;}
		 RectF rt1=new RectF(startX, startY,stopX,stopY);
		 myCanvas.drawRect(rt1, myPaint);
	 } 
	 /**
	  * Same flow as draw_OvalFill, but fills a rectangle, and it also ends by restoring STROKE
	  * style.
	  */
	 private void draw_RectFill(float startX, float startY,float stopX, float stopY,Canvas myCanvas,Paint myPaint,int myBrushType) {
		 
		 myPaint.setStyle(Paint.Style.FILL);
		 myPaint.setPathEffect(null);
		 myPaint.setMaskFilter(null);
		 if (myBrushType==7) {
		       
		       myPaint.setColor(Color.TRANSPARENT);
		       myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		 }else
		 {
			 myPaint.setXfermode(null);
		 }	
		
		 if (startX==stopX) {stopX=startX+1;}
		 if (startY==stopY) {stopY=startY+1;}
		 RectF rt2=new RectF(startX, startY,stopX, stopY);
		 myCanvas.drawRect(rt2,myPaint);
		 myPaint.setStyle(Paint.Style.STROKE);
	 } 
	 	 
		/**
		 * Draws the same figure five times, each with a PathDashPathEffect that stamps one band
		 * from drawPath every 1 px, rotated to follow the path. Across the stroke the stripes run
		 * blue, green, yellow, orange, red. Type 0 draws myPath; any other type draws a circle of
		 * radius width/2 at (mX, mY). The paint is left blue with a dash effect set, and both
		 * callers reset it.
		 */
		private void draw_rainbow (float mX,float mY,Canvas myCanvas,Path myPath,Paint myPaint,float width,int type){
			
			PathEffect mDash =new PathDashPathEffect(drawPath(width,0,5), 1, 1,PathDashPathEffect.Style.ROTATE);
			myPaint.setPathEffect(mDash);
			myPaint.setColor(Color.YELLOW);
			if (type==0)
				myCanvas.drawPath(myPath, myPaint);
			else
				myCanvas.drawCircle(mX,mY,width/2, myPaint);
			
			PathEffect mDash1 =new PathDashPathEffect(drawPath(width,1,5), 1, 1,PathDashPathEffect.Style.ROTATE);
			myPaint.setPathEffect(mDash1);
			myPaint.setColor(0xFFffa500);
			if (type==0)
				myCanvas.drawPath(myPath, myPaint);
			else
				myCanvas.drawCircle(mX,mY,width/2, myPaint);
			
			PathEffect mDash2 =new PathDashPathEffect(drawPath(width,2,5), 1, 1,PathDashPathEffect.Style.ROTATE);
			myPaint.setPathEffect(mDash2);
			myPaint.setColor(Color.GREEN);

			if (type==0)
				myCanvas.drawPath(myPath, myPaint);
			else
				myCanvas.drawCircle(mX,mY,width/2, myPaint);
			PathEffect mDash3 =new PathDashPathEffect(drawPath(width,3,5), 1, 1,PathDashPathEffect.Style.ROTATE);
			myPaint.setPathEffect(mDash3);
			myPaint.setColor(Color.RED );

			if (type==0)
				myCanvas.drawPath(myPath, myPaint);
			else
				myCanvas.drawCircle(mX,mY,width/2, myPaint);
			PathEffect mDash4 =new PathDashPathEffect(drawPath(width,4,5), 1, 1,PathDashPathEffect.Style.ROTATE);
			myPaint.setPathEffect(mDash4);
			myPaint.setColor(Color.BLUE);
			if (type==0)
				myCanvas.drawPath(myPath, myPaint);
			else
				myCanvas.drawCircle(mX,mY,width/2, myPaint);
		}		
		
		/**
		 * Stamps one star on mCanvas, whatever canvas is used elsewhere. The outer radius is half
		 * of mPaint's width times TWord.DrawFactor, and the inner radius is a quarter. Example:
		 * width 20 and factor 1.5 give ww=30, inner 7.5, outer 15, and an outline 2.25 wide. Type
		 * 8 draws an outline; type 9 fills the star and then outlines it in translucent white.
		 * Other types draw nothing.
		 */
		public void draw_rainbow_type(int type,float x,float y,Path myPath,Paint mPaint,int Cindex)
		{
	        Paint myPaint =new Paint(rPaint);
	        // rPaint is copied, so clearing effects here leaves the shared template untouched.
	        myPaint.setPathEffect(null);
	        myPaint.setXfermode(null);
			switch	(type)
				{
						case 8:
					 		float ww=mPaint.getStrokeWidth()*TWord.DrawFactor;
							 myPaint.setStrokeWidth(TWord.DrawFactor*1.5f);
							 myPaint.setColor(rainbow[Cindex]);
							 Path p2=drawStar(5, x,y,ww/4, ww/2);
							 mCanvas.drawPath(p2, myPaint);
							 Cindex=(Cindex+1)%rainbow.length;
							 p2.reset();
							 
							 
							 break;
						case 9:
							 float w=mPaint.getStrokeWidth()*TWord.DrawFactor;
							 myPaint.setStrokeWidth(TWord.DrawFactor*1.5f);
							 Path p1=drawStar(5, x,y,w/4, w/2);
							 myPaint.setColor(rainbow[Cindex]);
							 myPaint.setStyle(Paint.Style.FILL);
							 mCanvas.drawPath(p1, myPaint);
							 myPaint.setStyle(Paint.Style.STROKE);
							 myPaint.setColor(0xa0FFFFFF);
							 mCanvas.drawPath(p1, myPaint);
							 Cindex=(Cindex+1)%rainbow.length;
							 p1.reset();

						break;
			
					}			
			}
	        // Star outline: outer and inner vertices alternate around (x, y)
	        private Path drawStar(int vertex, float x, float y, float innerRadius, float outterRadius)
	        {
	                // For 5 points each step is 72°, and inner vertices sit halfway between, at
	                // 36° offsets.
	                double unitRadian = 2.0d * Math.PI / vertex;
	                double halfUnitRadian = unitRadian / 2.0d;

	                Path p = new Path();

	                // The first outer vertex is at angle 0, to the right of (x, y). Coordinates
	                // are truncated to whole pixels.
	                p.moveTo((int)(Math.cos(0) * outterRadius + x), (int)(Math.sin(0) * outterRadius + y));
	                p.lineTo((int)(Math.cos(halfUnitRadian) * innerRadius + x), (int)(Math.sin(halfUnitRadian) * innerRadius + y));
	                for (int i = 1; i <= vertex; i++)
	                {
	                    // At i == vertex the angle is a full turn, so the outline returns to its
	                    // first outer vertex without calling close().
	                    double radian = i * unitRadian;
	                    p.lineTo((int)(Math.cos(radian) * outterRadius + x), (int)(Math.sin(radian) * outterRadius + y));
	                    radian += halfUnitRadian;
	                    p.lineTo((int)(Math.cos(radian) * innerRadius + x), (int)(Math.sin(radian) * innerRadius + y));
	                }

	                return p;
	            }	
		 


		
		/**
		 * Stamps one dot, as wide as the paint's stroke width, at (mX, mY), with the
		 * brush-specific filter. A width of 0 or less returns before anything changes. The colour
		 * is saved first, and the colour and STROKE style are restored at the end.
		 */
		public void AdjCircle(Canvas myCanvas,float mX,float mY,int myBrushType,Paint myPaint,int bgColor){

			 
		 int start_color = myPaint.getColor(); 
		 float BrokeW = myPaint.getStrokeWidth();
		 if(BrokeW<=0)
			 return;
		 		 		 
		 myPaint.setStyle(Paint.Style.FILL);
	     // Cleared by the branches that draw on their own (7, 10) or draw nothing (8, 9), so the
	     // shared drawCircle below is skipped for them.
	     boolean zflg=true;

		 switch(myBrushType){
		 
		 case 0:
			 

			  myPaint.setMaskFilter(null);

		      break;
		 
		 case 1:
			     
				 myPaint.setMaskFilter(new BlurMaskFilter(BrokeW/2,BlurMaskFilter.Blur.OUTER)); 
			 
			  break;
			  
		 case 2:
			     
				 myPaint.setMaskFilter(new BlurMaskFilter(BrokeW/2,BlurMaskFilter.Blur.INNER)); 
				 
			 break;
			 
		 case 3:

		         
	             myPaint.setMaskFilter(new BlurMaskFilter(BrokeW/2,BlurMaskFilter.Blur.SOLID));
           	     myCanvas.drawCircle(mX,mY,BrokeW/2, myPaint);
	             
			 break;

			 
		 case 4:

				 myPaint.setMaskFilter(new BlurMaskFilter(BrokeW/2,BlurMaskFilter.Blur.NORMAL));
			 
			 break;
			 
		 case 5:
			   

			     // Emboss with the light from direction (1,1,1), ambient 0.4, specular 10, blur
			     // radius 8.2.
			     myPaint.setMaskFilter(new EmbossMaskFilter(new float[] {1, 1, 1},0.4f, 10, 8.2f));


			 break;
		


		 case 6:
			 
			 myPaint.setColor(Color.RED);
		     break;
            
		 case 7:


			     myPaint.setMaskFilter(null);
	    		
			     // Erases a round spot; the xfermode is reset right away so later draws blend
			     // normally.
			     myPaint.setColor(Color.TRANSPARENT); 
                 myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
          	     myCanvas.drawCircle(mX,mY,BrokeW/2, myPaint);
                 zflg=false;
                 myPaint.setXfermode(null);


			 break;
	     case 8:
	     case 9:
	    	 
	    	 zflg=false;
	    	 break;
	     case 10:
	    	 draw_rainbow(mX, mY, myCanvas, null, myPaint, BrokeW, 1);
	    	 zflg=false;
	    	 break;
	     default:
	    	 
			     myPaint.setMaskFilter(null);
			    	    		 
	     }
		 if(zflg){
		 myCanvas.drawCircle(mX,mY,BrokeW/2, myPaint);
		 }
		 myPaint.setPathEffect(null); 
		 myPaint.setStyle(Paint.Style.STROKE);
		 myPaint.setColor(start_color);
		}		

		/**
		 * Draws the live figure: for DrawType above 1, a shape from (sX, sY) to (mX, mY) while
		 * ovalflg is set; otherwise myPath with a brush effect. The colour and width are saved on
		 * entry and restored at the end, along with the path effect and xfermode. The width
		 * restore matters because brushes 2 and 4 shrink it. A width of 0 or less returns without
		 * drawing.
		 */
		void AdjBrush(Canvas myCanvas,Path myPath,int myBrushType,Paint myPaint,int myDrawType){

		 int start_color = myPaint.getColor(); 
		 float BrokeW = myPaint.getStrokeWidth();
		 if(BrokeW<=0)
			 return;
		 boolean zflg;
		 {
		 zflg=true;
	     if(myDrawType>1)
	     {
	    	 if(ovalflg)
	    	 {

	    		 // A DrawType above 6 matches no case and draws nothing.
	    		 switch (myDrawType) {
	    		 case 2:
   	
	    			 draw_Line(sX, sY, mX, mY, myCanvas, myPaint, myBrushType);

	    			 break;

	    		 case 3:

	    			 draw_OvalNoFill(sX, sY, mX, mY, myCanvas, myPaint, myBrushType);
      
	    			 break;
	    		 case 4:
	    			 draw_RectNoFill(sX, sY, mX, mY, myCanvas, myPaint, myBrushType);

	    			 break;
	    		 case 5:
	    			 draw_OvalFill(sX, sY, mX, mY, myCanvas, myPaint, myBrushType);
 
	    			 break;
	    		 case 6:
	    			 draw_RectFill(sX, sY, mX, mY, myCanvas, myPaint, myBrushType);

	    			 break;

	    		 }
	    	    
	    	 }
	     }
		 else
		 {
		 switch(myBrushType){


		  
		 case 1:
			     
				 myPaint.setMaskFilter(new BlurMaskFilter(BrokeW*3/2,BlurMaskFilter.Blur.OUTER)); 
			 
			  break;
			  
		 case 2:
		     // Thin core with a wider soft glow. Width 6 gives a core of 3 and a blur of 6; width
		     // 1 gives 0.5, which is raised to 1.01, so the blur is 2.02.
		     float ff=BrokeW/2;
		     if(ff<1)
		    	 ff=1.01f;
		     myPaint.setStrokeWidth(ff);
			 myPaint.setMaskFilter(new BlurMaskFilter( ff *2,BlurMaskFilter.Blur.NORMAL));				 				 
			 break;
			 
		 case 3:

	             myPaint.setMaskFilter(new BlurMaskFilter(BrokeW*3/2,BlurMaskFilter.Blur.SOLID));
	       	     myCanvas.drawPath(myPath, myPaint);
	             
			 break;
			 

		 case 4:
		     // Width 20 gives a core of 4 and a blur of 20; width 3 gives 0.6, which is raised to
		     // 1.01, so the blur is 5.05.
		     float ff1=BrokeW/5;
		     if(ff1<1)
		    	 ff1=1.01f;
             myPaint.setStrokeWidth(ff1);
		     myPaint.setMaskFilter(new BlurMaskFilter(5 * ff1 , BlurMaskFilter.Blur.NORMAL));
		     
			 break;
			 
		 case 5:
			   
			     
			     myPaint.setMaskFilter(new EmbossMaskFilter(new float[] {1, 1, 1},0.4f, 10, 8.2f));


			 break;
		case 6:

		     break;
            
		case 7:

			     myPaint.setMaskFilter(null);
			     // Together with CLEAR, this makes the path cut transparency into the target
			     // canvas.
			     myPaint.setColor(Color.TRANSPARENT); 
               
			     myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			 break;
	     
	     case 8:
	     case 9:
	    	 zflg=false;
	    	 break;
	     case 10:
	    	 myPaint.setMaskFilter(null);
	    	 // Coordinates are ignored with type 0; the stripes follow myPath.
	    	 draw_rainbow(0, 0, myCanvas, myPath, myPaint, BrokeW, 0);
	    	 zflg=false;
	    	 break;
	     default:
		     myPaint.setMaskFilter(null);
		 }
		 if(zflg){
		 myCanvas.drawPath(myPath, myPaint);
		 }
		 }
		 myPaint.setPathEffect(null); 
         myPaint.setXfermode(null);
		 myPaint.setColor(start_color);
		 myPaint.setStrokeWidth(BrokeW);
		 }
		 }
}
