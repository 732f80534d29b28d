package com.priritro.stamp.draw;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("ParserError") public class DrawMyView extends View {
	/**
	 * Number returned by globalC.get_ip() for the stamp being created; it builds both the "I <ip>"
	 * log line and the "I<ip>" IconNum stored in the table.
	 */
	private int ip; 
	/**
	 * End point of the current gesture. Freehand brushes move it to a segment midpoint or the raw
	 * touch point after each accepted move; shape tools use it as the corner opposite sX,sY.
	 */
	private float mX, mY;
	private float sX, sY;	// start X,Y
	/**
	 * Minimum travel in pixels on either axis before touch_move extends a stroke, measured from
	 * the last accepted point. For example, a move from (100,100) to (105,106) is ignored because
	 * 5 < 8 and 6 < 8.
	 */
	private float TOUCH_TOLERANCE = 8;
	/**
	 * Tolerance for dragging a stamp, measured from the touch-down point sX,sY rather than from
	 * the last accepted point.
	 */
	private float TOUCH_TOLERANCE_Move = 4;
	
	/**
	 * Latest finger position while the eyedropper is active or a stamp is held; onDraw places the
	 * overlay there and touch_up reads the picked pixel or the drop position from it.
	 */
	private float MoveX,MoveY;
	/**
	 * Pixel snapshot of mBitmap taken just after a stamp is lifted out of the picture, so grabbing
	 * the same stamp again can restore it without a full redraw.
	 */
	private ByteBuffer SaveMoveBitmap;
	/**
	 * startOKflg marks an accepted gesture and blocks touch_start until touch_up clears it;
	 * moveflg records that a stroke moved past tolerance; moveModeflg flags a stamp move for
	 * onTouchEvent; invlflg keeps at most one invalidate pending until onDraw clears it; ovalflg
	 * enables the shape preview in AdjBrush.
	 */
	private boolean startOKflg,moveflg,moveModeflg,invlflg,ovalflg;
	/**
	 * When true, touches act as an eyedropper: the next touch_up reads a colour into the pen and
	 * clears this flag.
	 */
	public boolean PickMoveflg;
	
	/**
	 * Colour cycle for the rainbow segments of brush 6 and for star brushes 8 and 9; every index
	 * into it wraps with % rainbow.length.
	 */
	public int[] rainbow = {Color.RED,0xFFFF7F00,0xFFFFBB00,Color.YELLOW,0xFFAFFF00,Color.GREEN,Color.CYAN,0xFF007FFF,Color.BLUE,0xFF6600FF,Color.MAGENTA};
	public int Cindex = 0;	//rainbow是由多個顏色組成,所以設一個cur儲存目前draw到那個顏色了
	/**
	 * Colour index for stars placed by single taps in touch_up; it is a field, so each tap moves
	 * to the next colour.
	 */
	public int zCirIndex = 0;
    /**
     * Set by redraw when it draws the stamp named by globalC.SelectedStr with its border. While it
     * is true, touch_start also tests the delete and rotate handles.
     */
    public boolean selectflg=false;
    /**
     * DrawType 1 is freehand and 2 to 6 are shapes, as listed in SetInitParameters; 7 and 8 pick
     * text and icon stamps in touch_start. DashType is passed as a string to
     * globalC.dashTypeSetting and stored in the Text column of shape stamps.
     */
    public int DrawType,DashType;
    /**
     * 0 means no stamp is held, 1 drags it, and 2 resizes and rotates it around its centre; onDraw
     * and touch_up treat 3 like 2 but draw at 0 degrees.
     */
    public int MoveMode = 0;
    /**
     * When above 1, touch_start first hit-tests stamps of the matching kind. touch_up sets it to
     * DrawType once a shape has been turned into a stamp, and redraw zeroes it while replaying.
     */
    public int MoveTimeDrawType = 0;
    public Bitmap mBitmap;
    public Canvas mCanvas;
    public int BgColor,BrushType;// solid,outer,inner,normal,emboss,rainbow,picker
    /**
     * Geometry of the held stamp in view pixels: rotation in degrees, half-diagonal SelRadius, and
     * size. RotateWidth is half the width of the rotate handle image and is refreshed by
     * borderbitmap.
     */
    float degree,SelRadius,RotateWidth = 50,IconWidth,IconHeight;
    /**
     * Centre of the held stamp and the angle of its own diagonal. The diagonal angle is subtracted
     * from the finger angle, so the rotate handle stays on the finger.
     */
    float keepx,keepy,DegreeOffset;
    float x_offset, y_offset; //x_offset:KEEP X 和 A CLICK X的位移 
    /**
     * Box used to rebuild shape stamps. touch_start centres it on the stamp and GetDrawBitmap
     * resets it to an origin-based box; both make it 10 px smaller than the stamp.
     */
    RectF iconRectF = new RectF();
    /**
     * sameMove is true when the stamp just grabbed is the one already selected; CopyOK is true
     * while SaveMoveBitmap holds a snapshot that is still valid.
     */
    boolean sameMove = false;
    boolean CopyOK = false;
    public int oldBrushType;
    /**
     * Set when a touch lands on the delete handle. touch_move then does nothing, and touch_up
     * removes the stamp from the log and the table.
     */
    public boolean delstampflg = false;
    public Paint rPaint = new Paint();//Rainbow用Paint
    /**
     * The user's pen. Colour and width set here are what redraw compares its replayed state
     * against before appending C, W, B and D lines.
     */
    public Paint mPaint;
    private Paint mBitmapPaint;
    /**
     * Path of the stroke in progress; eraser and rainbow strokes replace it with a new Path after
     * every drawn segment.
     */
    private Path mPath;
	
	/**
	 * Sets up both pens. When globalC.Mode is not 0, it rebuilds the 'tmp' working copy of the
	 * current file's stamp rows, so edits touch only the copy.
	 */
	public DrawMyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rPaint.setAntiAlias(true);
		rPaint.setDither(true);
		rPaint.setStyle(Paint.Style.STROKE);
		rPaint.setStrokeJoin(Paint.Join.ROUND);
		rPaint.setStrokeCap(Paint.Cap.ROUND);
		rPaint.setColor(Color.RED);
		rPaint.setStrokeWidth(6);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);
		TWord.PenIndex = 6;
		
		mPath = new Path();
		BgColor = Color.WHITE;
		
		BrushType = 9;
		DrawType = 1;
		if(globalC.Mode != 0){ 
			// Old working rows are removed first, so opening a file again does not leave duplicate
			// stamps under 'tmp'.
			DataBaseHelper.dbn.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp'");
			int curIP = 0;
			int maxIP = 0;
			Cursor cur = DataBaseHelper.dbn.rawQuery("SELECT * FROM IconPOS WHERE Filename = ?", new String[]{String.valueOf(globalC.curFilename)});
    		int ipCount = cur.getCount();
    	    if(ipCount > 0){
    	    	cur.moveToFirst();
       	    }
       	    // Cursor columns are read by position: 2 IconID, 7 SizeX, 8 IconNum, 9 MidX, 10 MidY,
       	    // 11 Radius, 12 Degree, 13 SizeY, 14 Text, 15 TextColor, 16 TextFont. The same
       	    // positions are used throughout this class, so the table layout must keep them.
       	    for(int i=0;i < ipCount;i++){
       	    	// IconNum is a letter followed by digits. For example, "I12" gives 12, and that
       	    	// value is compared into maxIP.
       	    	curIP = Integer.valueOf(cur.getString(8).substring(1));
       	    	if(curIP > maxIP) maxIP = curIP;
       	    	
       	    	String InsertSQL = "INSERT INTO IconPOS" +
                	"(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text,TextColor,TextFont) values" +
                	"('tmp'," + cur.getInt(2) + ","+ cur.getFloat(7) + "," + cur.getFloat(13) + "," + cur.getInt(9) + "," + cur.getInt(10) +
        			","+ cur.getFloat(11) + ","+  cur.getFloat(12)  + ",'"+ cur.getString(8)  + "',?,"+cur.getInt(15) + "," +cur.getInt(16) + ")";    	           
    	        DataBaseHelper.dbn.execSQL(InsertSQL, new Object[]{String.valueOf(cur.getString(14))});
    	        cur.moveToNext();
       	    }
			cur.close();			
		}
	}
	/**
	 * Every non-zero resize creates a new blank bitmap, so earlier drawing disappears until redraw
	 * replays the log; clearscreen also needs the new mCanvas.
	 */
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w != 0 && h!= 0){
	        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        mCanvas = new Canvas(mBitmap);
	        mBitmapPaint= new Paint(Paint.DITHER_FLAG);
	        mBitmapPaint.setAntiAlias(true);
	        mBitmapPaint.setFilterBitmap(true);
	        clearscreen();
        }
    }    
    /**
     * Draws the bitmap centred on (midx,midy), together with its dashed border and handles, in one
     * rotated frame. save and restore keep the rotation from affecting later drawing.
     */
    private void DrawRotate(Canvas myCanvas, Bitmap myBitmap,float midx,float midy,float myDegree)
    {       
		myCanvas.save(); 		
		myCanvas.rotate(myDegree, midx, midy);
		myCanvas.drawBitmap(myBitmap,midx-myBitmap.getWidth()/2,midy-myBitmap.getHeight()/2,mBitmapPaint);
		borderbitmap(myCanvas, midx,midy, myBitmap.getWidth(),  myBitmap.getHeight());
		myCanvas.restore();
		// The bitmap passed in is recycled here, so callers must not use it again; onDraw builds a
		// fresh one every frame.
		if (myBitmap != null) myBitmap.recycle();
    }  
    /**
     * Decodes the picker icon on each call and draws it with its bottom-left corner at the touch
     * point, so the icon sits above and to the right of the finger.
     */
    private void DrawPicker(Canvas myCanvas,float midx,float midy)
    {      
    	Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.color_picker);
		myCanvas.save();
		myCanvas.drawBitmap(myBitmap,midx,midy-myBitmap.getHeight(),mBitmapPaint);
		myCanvas.restore();
		if (myBitmap != null) myBitmap.recycle();
    }
    /**
     * Same placement as DrawPicker, using the eraser icon; AdjBrush calls it only during a
     * freehand eraser gesture.
     */
    private void DrawEraser(Canvas myCanvas,float midx,float midy)
    {        
    	Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eraser);
    	myCanvas.save();
		myCanvas.drawBitmap(myBitmap,midx,midy-myBitmap.getHeight(),mBitmapPaint);
		myCanvas.restore();
		if (myBitmap != null) myBitmap.recycle();
    }    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
		// Clearing this lets the next ACTION_MOVE request a new frame. onTouchEvent requests at
		// most one invalidate until onDraw runs.
		invlflg = false;
		canvas.drawBitmap(mBitmap,0,0, mBitmapPaint);//畫全部的圖案
		if(PickMoveflg == true)//滴管
		{
			if(startOKflg == true)//觸控prev 移動時
			{ 
	    		DrawPicker(canvas, MoveX,MoveY);
			}
		}
		else if(MoveMode == 1)//滑動模式
		{ 
			 // Drag mode: the held stamp is rebuilt from the globalC.Move* values and drawn under
			 // the finger, while mBitmap already holds the picture without it.
			 Bitmap myBitmap = null;
			 try {
				if(MoveTimeDrawType > 1)
				{	
					if(DrawType >= 7)
						myBitmap = GetIconBitmap(globalC.MoveIndex,false);	
					else
					{
						Paint myPaint = new Paint(mPaint);
						myPaint.setColor(globalC.MovetextColor);
						myPaint.setStrokeWidth(globalC.MovetextFont);
						myPaint = globalC.dashTypeSetting(myPaint, globalC.Movetext);
						myBitmap = GetDrawBitmap(myPaint,iconRectF,globalC.MoveIndex,false);
					}
				}
			} catch (IOException e) {e.printStackTrace();}
			// The grab offset keeps the touched spot under the finger. For example, centre
			// (200,300) touched at (210,290) gives an offset of (10,-10); at finger (260,340) the
			// stamp centre is drawn at (250,350).
			DrawRotate(canvas, myBitmap, MoveX-x_offset, MoveY-y_offset, degree);
		}
		else if(MoveMode == 2 || MoveMode==3)//旋轉模式
	    {
			// In resize-and-rotate mode the finger's distance from the centre becomes the new
			// half-diagonal. This must happen before the bitmap is built, because GetIconBitmap
			// and GetDrawBitmap size the stamp from SelRadius and DegreeOffset.
			SelRadius = FloatMath.sqrt((MoveX-keepx)*(MoveX-keepx)+(MoveY-keepy)*(MoveY-keepy));
			Bitmap myBitmap = null;
			try {
				if(MoveTimeDrawType > 1)
				{		
					if(DrawType >= 7)
						myBitmap = GetIconBitmap(globalC.MoveIndex,false);
					else
					{
						Paint myPaint = new Paint(mPaint); 
						myPaint.setColor(globalC.MovetextColor);
						myPaint.setStrokeWidth(globalC.MovetextFont);
						myPaint = globalC.dashTypeSetting(myPaint, globalC.Movetext);
						myBitmap = GetDrawBitmap(myPaint,iconRectF,globalC.MoveIndex,false);
					}
				}
			} catch (IOException e) {e.printStackTrace();}   
		    // The finger's angle minus the diagonal angle gives the rotation. For a square stamp
		    // DegreeOffset is 45, so a finger on the lower-right diagonal gives 0 and a finger
		    // straight to the right gives -45.
		    degree = bitmapangle(MoveX,MoveY,keepx,keepy)-DegreeOffset; 
		     if(MoveMode == 3)		     
		    	 DrawRotate(canvas, myBitmap, keepx,keepy, 0); //復原成原座標的位置
			else
				DrawRotate(canvas, myBitmap, keepx,keepy, degree);//旋轉
		}		
		else
		{
			// With no stamp held, this draws the live preview of the stroke or shape onto the
			// screen canvas only; touch_up commits it to mCanvas.
			if(BrushType==6)
				AdjBrush(canvas,mPath,BrushType, rPaint, DrawType); 
			else
				AdjBrush(canvas,mPath,BrushType, mPaint, DrawType);
		}
    }
	public void SetInitParameters()
	{
		//brush -- 1:outer 2:inner 3:solid 4:normal 5:emboss
		//draw  1:curve line 2:line 3:hollow ring 4:hollow square 5:black ring 6:black square
	}
	/**
	 * The background comes from the view (the loaded image or BgColor), and mCanvas is cleared to
	 * transparent so it shows through. Eraser strokes, which use CLEAR, expose it again.
	 */
	public void clearscreen() {
		if(globalC.imgFlg == true)
		{
		    Drawable drawable=new BitmapDrawable(getResources(), globalC.bitmap);
		    setBackgroundDrawable(drawable); 
		}
		else
			setBackgroundColor(BgColor); //backgroup color default is white
		
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}
	/**
	 * Returns a new square bitmap twice the source width, with the source drawn at the origin and
	 * rotated about its own centre; the source bitmap is left as it is.
	 */
	public Bitmap RotateBitmap(Bitmap bitmap, int degree)
	{
		int r = bitmap.getWidth()*2;
		 Bitmap cs = Bitmap.createBitmap(r,r,Config.ARGB_8888);   
		 Canvas comboImage = new Canvas(cs);   
		 comboImage.rotate(degree,bitmap.getWidth()/2,bitmap.getHeight()/2);
		 comboImage.drawBitmap(bitmap,0,0,mBitmapPaint);
		 return cs;
	}
	/**
	 * Angle in degrees of the vector from (sx1,sy1) to (fx1,fy1), from atan2, in the range -180 to
	 * 180. Screen y grows downward, so positive angles turn clockwise; for example, (0,0) to
	 * (100,100) gives 45.
	 */
	private float bitmapangle(float fx1 , float fy1 , float sx1 , float sy1)
	{
	    float angle =(float)atan2((fy1 - sy1) ,(fx1 - sx1)) ;
	    return (float)Math.toDegrees(angle);
	}
	/**
	 * Draws the dot left by a tap without movement. The stroke width is scaled by TWord.DrawFactor
	 * and the dot radius is half of that; style, width, colour and path effect are put back at the
	 * end.
	 */
	private void AdjCircle(Canvas myCanvas,float mX, float mY, int myBrushType, Paint myPaint,int myColor) {  
		int start_color = myPaint.getColor();
		boolean zflg = true;
		float standart_width = myPaint.getStrokeWidth();
        myPaint.setStrokeWidth(standart_width*TWord.DrawFactor); 
        float BrokeW = myPaint.getStrokeWidth();  
        // A width of zero or less after scaling draws nothing.
        if(BrokeW <= 0) return;
        myPaint.setStyle(Paint.Style.FILL);
        switch(myBrushType) { 
        	case 1:	//outer
        		myPaint.setMaskFilter(new BlurMaskFilter(BrokeW / 2, Blur.OUTER)); 
        		break; 
        	case 2:	//inner
        		myPaint.setMaskFilter(new BlurMaskFilter(BrokeW / 2, Blur.INNER)); 
        		break; 
        	case 3:	//solid
	        	myPaint.setMaskFilter(new BlurMaskFilter(BrokeW / 2, Blur.SOLID)); 
	        	myCanvas.drawCircle(mX, mY, BrokeW / 2, myPaint);
	        	break; 
        	case 4:	//normal
	        	myPaint.setMaskFilter(new BlurMaskFilter(BrokeW / 2, Blur.NORMAL));
	        	break;
        	case 5:	//emboss
	        	myPaint.setMaskFilter(new EmbossMaskFilter(new float[] {1,1,1}, 0.4f, 10, 8.2f)); 
	        	break;  
        	case 6:	
	        	myPaint.setColor(Color.RED);
	        	break;   	
        	// The eraser draws its own cleared circle and turns zflg off, so the common drawCircle
        	// below does not paint over it.
        	case 7: //Eraser  
	        	myPaint.setMaskFilter(null);
	        	myPaint.setColor(Color.TRANSPARENT);
	            myPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
	            myCanvas.drawCircle(mX, mY, BrokeW / 2, myPaint);
	            zflg =false;
	            myPaint.setXfermode(null);
	        	break;
        	case 8:
        	case 9:
        		zflg =false;
        		break;
        	case 10:	//rainbow       		
        		draw_rainbow(mX,mY,myCanvas,null,myPaint,BrokeW,1) ;
        		zflg = false;
           		break;       	
        	default: myPaint.setMaskFilter(null);
        } 
        // Cases that turned zflg off have already drawn, or draw nothing, so only the mask-filter
        // brushes reach this shared circle.
        if(zflg)
        {
            myCanvas.drawCircle(mX, mY, BrokeW / 2, myPaint);	
        }     
        // Undoes what draw_rainbow and the brush cases changed, so the next stroke starts from the
        // caller's paint.
        myPaint.setPathEffect(null);   
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(standart_width);  
        myPaint.setColor(start_color);

    } 
	
	/**
	 * Builds one 2-pixel-long rectangle that PathDashPathEffect stamps along a path. index chooses
	 * its vertical band; w is width/(num*2), and bands 0 to 4 are [-w,w], [w,3w], [-3w,-w],
	 * [3w,5w] and [-5w,-3w].
	 */
	private static Path drawPath(float width, int index, int num) {
		float x = 2; 
		// For example, width 30 with num 5 gives w = 3, so the five bands cover -15 to 15, the
		// full stroke width. An index outside 0 to 4 returns an empty path.
		float w = width/(num*2); 
	
		Path p = new Path();
	
		switch(index){ 
		case 0: 
			p.moveTo(0, 0 + w);
			p.lineTo(x, 0 + w);
			p.lineTo(x, 0 - w);
			p.lineTo(0, 0 - w);
			break; 
		case 1: 
			p.moveTo(0, 3*w);
			p.lineTo(x, 3*w);
			p.lineTo(x, w);
			p.lineTo(0, w);
			break; 
		case 2: 
			p.moveTo(0, -3*w);
			p.lineTo(x, -3*w);
			p.lineTo(x, -w);
			p.lineTo(0, -w);
			break; 
		case 3: 
			p.moveTo(0, 5*w);
			p.lineTo(x, 5*w);
			p.lineTo(x, 3*w);
			p.lineTo(0, 3*w);
			break; 
		case 4: 
			p.moveTo(0, -5*w);
			p.lineTo(x, -5*w);
			p.lineTo(x, -3*w);
			p.lineTo(0, -3*w);
			break; 
			
		default: 
			break; 
		} 
	
		return p; 
	}
	
	
	/**
	 * Draws a straight line from the start point to the current point, using the dash style chosen
	 * by DashType. The eraser draws it with CLEAR, and any mask filter is removed first.
	 */
	private void draw_Line(float startX,float	startY, float mX,float	mY,Canvas myCanvas, Paint myPaint,int  myBrushType)
	{
		myPaint.setStyle(Paint.Style.STROKE);
		float w= myPaint.getStrokeWidth();
		// The paint width is divided by DrawFactor while globalC.dashTypeSetting builds the styled
		// paint, and the full width w is then set on the paint it returns.
		myPaint.setStrokeWidth(w/TWord.DrawFactor); 
	    Paint paint = globalC.dashTypeSetting(myPaint,Integer.toString(DashType));
	    paint.setStrokeWidth(w); 
	    paint.setMaskFilter(null);
	       
	    if(myBrushType == 7)//eraser
	    {
	    	paint.setColor(Color.TRANSPARENT);
	    	paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));	
	    }
	    else
	    	paint.setXfermode(null);
        // Equal coordinates are moved by 1 px so that a zero-length line still draws something.
        myCanvas.drawLine(startX, startY, startX == mX?startX + 1:mX, startY == mY?startY + 1:mY, paint); 
        paint.setPathEffect(null);
	}
	/**
	 * Outlined oval in the box spanned by the two points, with the same dash and eraser handling
	 * as draw_Line.
	 */
	private void draw_OvalNoFill(float startX,float	startY, float mX,float	mY,Canvas myCanvas, Paint myPaint,int  myBrushType)
	{
		myPaint.setStyle(Paint.Style.STROKE);
		float w= myPaint.getStrokeWidth();
		myPaint.setStrokeWidth(w/TWord.DrawFactor); 
	    Paint paint = globalC.dashTypeSetting(myPaint,Integer.toString(DashType));
	    paint.setStrokeWidth(w); 
	    paint.setMaskFilter(null);
	    if(myBrushType == 7)
	    {
	    	paint.setColor(Color.TRANSPARENT);
	    	paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));	
	    }
	    else
	    	paint.setXfermode(null);
		// A zero-size box is widened to 1 px, and the corners are then sorted. For example, start
		// (200,50) and end (100,150) become the box (100,50,200,150).
		if(startX == mX) mX = startX + 1;
		if(startY == mY) mY = startY + 1;
        if(startX > mX){float temp=mX;mX=startX;startX=temp;}
        if(startY > mY){float temp=mY;mY=startY;startY=temp;}
        RectF rt = new RectF(startX,startY,mX,mY);
		myCanvas.drawOval(rt, paint);	
        paint.setPathEffect(null);
	}
	/**
	 * Filled oval: path effect and mask filter are cleared so the fill has hard edges. The style
	 * goes back to STROKE afterwards, and AdjBrush resets the xfermode.
	 */
	private void draw_OvalFill(float startX,float	startY, float mX,float	mY,Canvas myCanvas, Paint myPaint,int  myBrushType)
	{
		myPaint.setStyle(Paint.Style.FILL);
	    myPaint.setPathEffect(null);
	    myPaint.setMaskFilter(null);
	    if(myBrushType == 7)//eraser
	    {
	    	myPaint.setColor(Color.TRANSPARENT);
	    	myPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));	
	    }  
	    else
	    	myPaint.setXfermode(null);
		if(startX == mX) mX = startX + 1;
		if(startY == mY) mY = startY + 1;
        if(startX > mX){float temp=mX;mX=startX;startX=temp;}
        if(startY > mY){float temp=mY;mY=startY;startY=temp;}
        RectF rt = new RectF(startX,startY,mX,mY);
        myCanvas.drawOval(rt, myPaint);
        myPaint.setStyle(Paint.Style.STROKE);
	}
	/**
	 * Outlined rectangle; corners are handled exactly as in draw_OvalNoFill.
	 */
	private void draw_RectNoFill(float startX,float	startY, float mX,float	mY,Canvas myCanvas, Paint myPaint, int myBrushType)
	{
		myPaint.setStyle(Paint.Style.STROKE);
		float w= myPaint.getStrokeWidth();
		myPaint.setStrokeWidth(w/TWord.DrawFactor); 
		
		Paint paint = globalC.dashTypeSetting(myPaint,Integer.toString(DashType));
	    paint.setStrokeWidth(w); 
	    paint.setMaskFilter(null);
	    if(myBrushType == 7)
	    {
	    	paint.setColor(Color.TRANSPARENT);
	    	paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
	    
	    }
	    else
	    	paint.setXfermode(null);
		if(startX == mX) mX = startX + 1;
		if(startY == mY) mY = startY + 1;
        if(startX > mX){float temp=mX;mX=startX;startX=temp;}
        if(startY > mY){float temp=mY;mY=startY;startY=temp;}
        RectF rt = new RectF(startX,startY,mX,mY);
		myCanvas.drawRect(rt, paint);	
        paint.setPathEffect(null);
	}
	/**
	 * Filled rectangle; paint handling is the same as in draw_OvalFill.
	 */
	private void draw_RectFill(float startX,float	startY, float mX,float	mY,Canvas myCanvas, Paint myPaint,int  myBrushType)
	{
		myPaint.setStyle(Paint.Style.FILL);
	    myPaint.setPathEffect(null);
	    myPaint.setMaskFilter(null);
	    if(myBrushType == 7)//eraser
	    {
	    	myPaint.setColor(Color.TRANSPARENT);
	    	myPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));	
	    }  
	    else
	    	myPaint.setXfermode(null);
		if(startX == mX) mX = startX + 1;
		if(startY == mY) mY = startY + 1;
        if(startX > mX){float temp=mX;mX=startX;startX=temp;}
        if(startY > mY){float temp=mY;mY=startY;startY=temp;}
        RectF rt = new RectF(startX,startY,mX,mY);
        myCanvas.drawRect(rt, myPaint);
        myPaint.setStyle(Paint.Style.STROKE);	
	}
	/**
	 * Draws the same path (type 0) or dot (any other type) five times. Each pass stamps one band
	 * from drawPath every 1 px, rotated along the path, so the stroke shows five coloured stripes
	 * side by side. The last effect and colour stay on the paint, and callers reset them.
	 */
	private void draw_rainbow(float mX, float mY, Canvas myCanvas, Path myPath,Paint myPaint, float width,int type) { 

		PathEffect mDash = new PathDashPathEffect(drawPath(width, 0, 5), 1, 1, PathDashPathEffect.Style.ROTATE); 
		myPaint.setPathEffect(mDash); 		 
        myPaint.setColor(Color.YELLOW);
        
        if(type == 0)
        	myCanvas.drawPath(myPath, myPaint); 	
        else
        	myCanvas.drawCircle(mX, mY, width / 2, myPaint);
      
	        
        PathEffect mDash1 = new PathDashPathEffect(drawPath(width, 1, 5), 1, 1, PathDashPathEffect.Style.ROTATE); 
        myPaint.setPathEffect(mDash1); 
        myPaint.setColor(0xffffa500);
		
        if(type == 0)
        	myCanvas.drawPath(myPath, myPaint);        
        else
        	myCanvas.drawCircle(mX, mY, width / 2, myPaint);   
	        
        PathEffect mDash2 = new PathDashPathEffect(drawPath(width, 2, 5), 1, 1, PathDashPathEffect.Style.ROTATE); 
        myPaint.setPathEffect(mDash2);         
        myPaint.setColor(Color.GREEN);
        	       		
        if(type == 0)
        	myCanvas.drawPath(myPath, myPaint); 
        else
        	myCanvas.drawCircle(mX, mY, width / 2, myPaint);
	        
        PathEffect mDash3 = new PathDashPathEffect(drawPath(width, 3, 5), 1, 1, PathDashPathEffect.Style.ROTATE); 
        myPaint.setPathEffect(mDash3); 
        myPaint.setColor(Color.RED);
        		
        if(type == 0)
        	myCanvas.drawPath(myPath, myPaint); 
        else
        	myCanvas.drawCircle(mX, mY, width / 2, myPaint);
            
        PathEffect mDash4 = new PathDashPathEffect(drawPath(width, 4, 5), 1, 1, PathDashPathEffect.Style.ROTATE); 
        myPaint.setPathEffect(mDash4);  
        myPaint.setColor(Color.BLUE);
        		
        if(type == 0)
        	myCanvas.drawPath(myPath, myPaint); 
        else
        	myCanvas.drawCircle(mX, mY, width / 2, myPaint);	
	} 
	/**
	 * Draws one star centred at (x,y) on mCanvas, using a copy of rPaint so the caller's paint is
	 * not changed. The outer radius is half, and the inner radius a quarter, of the given paint's
	 * width times DrawFactor.
	 */
	public void draw_rainbow_type(int type,float x,float y,Path myPath,Paint mPaint,int Cindex ){		
		Paint myPaint = new Paint(rPaint);
		myPaint.setPathEffect(null); 
		myPaint.setXfermode(null);
		// Cindex here is the parameter, not the field, so the increments below do not reach the
		// caller. Callers move their own index forward after each call.
		switch(type){
			case 8://Star
				float w = mPaint.getStrokeWidth() * TWord.DrawFactor;
		               		
				myPaint.setStrokeWidth(1.5f*TWord.DrawFactor); 	
				
				myPaint.setColor(rainbow[Cindex]);
				// For example, a scaled width of 24 gives an outer radius of 12 and an inner
				// radius of 6.
				Path path = drawStar(5, x, y, w/4, w/2);
				mCanvas.drawPath(path, myPaint);
				Cindex=(Cindex+1)%rainbow.length;
				path.reset();
				
				break; 
			// Filled star: the star is filled in the current cycle colour and then outlined in a
			// fixed colour over the fill.
			case 9://Filled star
				float r = mPaint.getStrokeWidth() * TWord.DrawFactor;
		    	myPaint.setStrokeWidth(1.5f*TWord.DrawFactor);
		    	
		        Path circlepath = drawStar(5, x, y, r/4, r/2);
		     	       
		        myPaint.setColor(rainbow[Cindex]);
		        myPaint.setStyle(Paint.Style.FILL);		  		        
				mCanvas.drawPath(circlepath, myPaint);

				myPaint.setStyle(Paint.Style.STROKE);
		    	myPaint.setColor(0xA0FFFFFF);
		    	
				mCanvas.drawPath(circlepath, myPaint);
				Cindex=(Cindex+1)%rainbow.length;
				circlepath.reset();
				break;
			default: break;
		}
	}
	/**
	 * Star outline made of alternating outer and inner points, half a unit angle apart, starting
	 * at angle 0 (pointing right). With 5 vertices the unit is 72° and the inner points sit at 36°
	 * offsets.
	 */
	private Path drawStar(int vertex, final float x, final float y, float innerRadius, float outterRadius) {
		final double unitRadian = 2 * PI / vertex;
		final double halfUnitRadian = unitRadian / 2;
		
        Path p = new Path();
        // Line method to create the pointing star
		p.moveTo((int)(x + outterRadius * cos(0)), (int)(y + outterRadius * sin(0)));
		p.lineTo((int)(x + innerRadius * cos(0 + halfUnitRadian)), (int)(y + innerRadius * sin(0 + halfUnitRadian)));
		// The loop runs up to vertex, so its last outer point lands back on the starting point and
		// closes the outline. All coordinates are truncated to whole pixels.
		for(int i = 1; i <= vertex; i++) {
			p.lineTo((int)(x + outterRadius * cos(i * unitRadian)), (int)(y + outterRadius * sin(i * unitRadian)));
			p.lineTo((int)(x + innerRadius * cos(i * unitRadian + halfUnitRadian)),
					 (int)(y + innerRadius * sin(i * unitRadian + halfUnitRadian)));
		}
		return p; 
	}
	
	/**
	 * Draws the current gesture. onDraw calls it with the screen canvas as a live preview;
	 * touch_up and redraw call it with mCanvas to commit. The paint's width, colour, path effect
	 * and xfermode are put back at the end.
	 */
	private void AdjBrush(Canvas myCanvas, Path myPath,int myBrushType, Paint myPaint,int myDrawType) {        
		// The eraser icon appears only during an active freehand eraser gesture.
		if(myBrushType == 7 && myDrawType == 1 && startOKflg == true) DrawEraser(myCanvas,mX,mY);
        // An empty path draws nothing; touch_up resets the path after committing, so a later frame
        // draws no stale preview.
        if(myPath.isEmpty() == false){     
            int start_color = myPaint.getColor();
            boolean zFlg = true;
            float standart_width = myPaint.getStrokeWidth();
            myPaint.setStrokeWidth(standart_width*TWord.DrawFactor); 
            float BrokeW = myPaint.getStrokeWidth();  
            if(BrokeW <= 0) return; 
            // Shapes are drawn from the start point to the current point only while ovalflg is set
            // and no stamp mode is active. touch_up instead turns the finished shape into a stamp.
            if(myDrawType > 1)
            {
            	if(ovalflg == true && MoveTimeDrawType == 0)
            	{
	            	switch(myDrawType)
	        		{
	        			case 2:
	        				draw_Line(sX,sY,mX,mY,myCanvas,myPaint,myBrushType);
	        				break;
	        			case 3:
	        				draw_OvalNoFill(sX,sY,mX,mY,myCanvas,myPaint,myBrushType);
	        				break;
	        			case 4:
	        				draw_RectNoFill(sX,sY,mX,mY,myCanvas,myPaint,myBrushType);
	        				break;
	        			case 5:
	        				draw_OvalFill(sX,sY,mX,mY,myCanvas,myPaint,myBrushType);
	        				break;
	        			case 6:
	        				draw_RectFill(sX,sY,mX,mY,myCanvas,myPaint,myBrushType);
	        				break;
	            		default:break;
	        		}    
            	}
            }
            else
            {
		        // Freehand brushes: each case sets up the paint, and zFlg decides whether the
		        // shared drawPath below runs. Brushes 8 and 9 draw their stars in touch_move, so
		        // here they draw nothing.
		        switch(myBrushType) { 
		        	case 1:	//outer  
	            		myPaint.setMaskFilter(new BlurMaskFilter(3 * BrokeW / 2, Blur.OUTER)); 	            		
	            		break; 
		        	case 2:	//inner   
		        		// Inner and normal brushes draw a thinner core with a wider blur, with a
		        		// floor of 1.01 px. For example, BrokeW 12 gives normal ff = 2.4 and blur
		        		// 12, and inner ff = 6 and blur 12.
		        		float  ff =  BrokeW / 2;
		        		if (ff<1f) ff = 1.01f;
		        		
		        		myPaint.setStrokeWidth(ff);
		        		myPaint.setMaskFilter(new BlurMaskFilter(2*ff,Blur.NORMAL)); 
		        		break; 
		        	case 3:	//solid  
		        		myPaint.setMaskFilter(new BlurMaskFilter(3 * BrokeW / 2, Blur.SOLID)); 
		        		break; 
		        	case 4:	//normal 
		        		 ff =  BrokeW / 5;
		     		 	 if (ff < 1f) ff = 1.01f;

		     		 	 myPaint.setStrokeWidth(ff);
		        		 myPaint.setMaskFilter(new BlurMaskFilter(5*ff,Blur.NORMAL)); 	        		
		        		 break;
		        	case 5:	//emboss 
		        		myPaint.setMaskFilter(new EmbossMaskFilter(new float[] {1,1,1}, 0.4f, 10, 8.2f)); 	        		
			        	break;  
		        	case 6:	//Pencil        		
		        		break;   	
		        	case 7: //eraser        		
		        		myPaint.setMaskFilter(null);	
		        		myPaint.setColor(Color.TRANSPARENT);
		        		myPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
		        		break;
		        	case 8:	//Star-d
		        		zFlg = false;		        	
		        		break;
		        	case 9:	//All c-Fill
		        		zFlg = false;
		        		break;
		        	case 10:	//rainbow     
		        		myPaint.setMaskFilter(null);
		        		draw_rainbow(0,0,myCanvas,myPath,myPaint,BrokeW,0);
		        		zFlg = false;
		           		break;
		        	default: myPaint.setMaskFilter(null);
		        } 

		        //for Curve line
		        if(zFlg)		
		        	myCanvas.drawPath(myPath, myPaint);
            }
            // Restores the paint for the next stroke, because the cases above changed it in place.
            myPaint.setPathEffect(null);
            myPaint.setXfermode(null);
            myPaint.setStrokeWidth(standart_width);  
            myPaint.setColor(start_color);
        }
    } 
	/**
	 * Rotates a point about (x,y) with a Matrix and truncates the result to ints. touch_start
	 * passes -degree to undo a stamp's rotation, so its hit boxes can stay axis-aligned.
	 */
	public Point rotate(float degrees,float x, float y,Point myPoint) {
	    Matrix transform = new Matrix();
	    transform.setRotate(degrees,x, y);
	    float[] pts = {myPoint.x, myPoint.y};
	    transform.mapPoints(pts);
	    return new Point((int) pts[0], (int) pts[1]);
	}
	/**
	 * Removes the first occurrence of DelStr up to and including the newline after it. If no
	 * newline follows, nothing is removed. For example, "C 1\ni 5\nT\n" with "i 5" becomes "C
	 * 1\nT\n".
	 */
	private StringBuilder DelSpecialStr(String DelStr,StringBuilder DstStr) 
    {
		int j=0;
		int i = DstStr.indexOf(DelStr,0);
		if(i >= 0)
		{
			// The newline search starts one past the match, so a match sitting right at a line
			// break still finds its own line end.
			j = DstStr.indexOf("\n",i+1);
			if (j >= 0)
			{
        		DstStr.delete(i,j+1);
			}
		}	  				
		return DstStr;
		
    }

	private StringBuilder ReplaceSpecialStr(String RpcStr,String TargetStr,StringBuilder DstStr) 
    {
		int i=0, j=0;
		i = DstStr.indexOf(RpcStr,0);
		if(i >= 0)
		{
			j = DstStr.indexOf("\n",i+1);
			if(j >= 0)
			{
				DstStr.replace(i, j, TargetStr);
			}//if(j >= 0)
		}
		return DstStr;
		
    } 
	/**
	 * Begins a gesture. It does nothing while one is already running (startOKflg). It either
	 * starts the eyedropper, or resets stroke state and, when stamps are active, hit-tests them
	 * under the finger.
	 */
	private void touch_start(float x, float y) {
		if(startOKflg == false)
		{
			if(PickMoveflg == true)
			{
				MoveX=x;
				MoveY=y;	
				startOKflg=true;

			}
			else{

				// Stored coordinates are in 0..mDrawfactor units, and these factors turn them back
				// into view pixels.
				float factorX = globalC.vWidth/TWord.mDrawfactor;
				float factorY = globalC.vHeight/TWord.mDrawfactor;	
				startOKflg = false;
				mPath.reset();  
				mPath.moveTo(x, y);  

				// The rainbow cycle restarts at its first colour with each new stroke.
				Cindex=0;  
				mX = x;  
				sX = x;  
				mY = y;   
				sY = y;
				sameMove = false;
				moveflg = false;
				moveModeflg = false;
				invlflg = false;
				// Only shape tools get the start-to-current preview in AdjBrush.
				if(DrawType > 1) 
					ovalflg = true;
				else
					ovalflg = false;
				if(MoveTimeDrawType > 1)
				{
					Point newPoint = new Point();	           
					int i=0;
					// DrawType 8 selects icon stamps (IconID up to 999), 7 selects text (1000),
					// and shapes select their own kind; for example, DrawType 3 gives 1003.
					if(DrawType == 8)
						i = 999 ;
					else if(DrawType == 7)
						i = 1000;
					else
						i=DrawType + 1000;

					// Rows come newest first, so when stamps overlap, the one drawn last, which is
					// on top, is picked.
					String query ;
					if (i>= 1000)
						query ="SELECT * FROM IconPOS WHERE Filename = 'tmp' AND IconID =" + i + " ORDER BY _id DESC";
					else
						query ="SELECT * FROM IconPOS WHERE Filename = 'tmp' AND IconID <=" + i + " ORDER BY _id DESC";

					Cursor cur = DataBaseHelper.dbn.rawQuery(query, null);
					if(cur.getCount() > 0)
					{
						cur.moveToFirst();        	           
						for(i=0;i<cur.getCount();++i)
						{
							MoveMode = 0;
							// The stored centre is converted to pixels. The grab offset and the
							// old rotation are kept so that onDraw can move or rotate the stamp
							// from where it is.
							int midX=(int) (cur.getInt(9) * factorX);
							int midY=(int) (cur.getInt(10) * factorY);    
							keepx=midX;
							keepy=midY;
							//x,y為原點
							newPoint.x=(int) x;
							newPoint.y=(int) y;
							//A CLICK 和 KEEP XY的位移 
							x_offset=x-keepx;	
							y_offset=y-keepy;
							degree = cur.getFloat(12);	//儲存舊degree
							IconWidth = cur.getFloat(7)*factorX;
							IconHeight= cur.getFloat(13)*factorY;//迴轉所需的數值
							iconRectF.left = midX-(IconWidth-10)/2;
							iconRectF.right = midX+(IconWidth-10)/2;
							iconRectF.top = midY-(IconHeight-10)/2;
							iconRectF.bottom = midY+(IconHeight-10)/2;
							// Angle of the stamp's diagonal. For example, a 200x100 stamp gives
							// atan2(100,200), about 26.6 degrees.
							DegreeOffset=bitmapangle(IconWidth,IconHeight,0,0);
							// The touch point is un-rotated, then tested first against the delete
							// handle at the top-left corner, then the rotate handle at the
							// bottom-right corner, each ±RotateWidth, and last against the body.
							// With centre (300,300), size 200x100 and RotateWidth 25, the delete
							// box is x 175 to 225 and y 225 to 275.
							newPoint = rotate(-degree,midX,midY,newPoint);//復原為零度的四個頂點 
							/*垃圾桶刪除*/
							if(selectflg == true && newPoint.y >= midY-IconHeight/2-RotateWidth && newPoint.y <= midY-IconHeight/2+RotateWidth && newPoint.x >= midX-IconWidth/2-RotateWidth && newPoint.x <= midX-IconWidth/2+RotateWidth)
							{
								delstampflg = true;
							} 
							/*旋轉*/
							else if(selectflg == true && newPoint.y >= midY+IconHeight/2-RotateWidth && newPoint.y <= midY+IconHeight/2+RotateWidth && newPoint.x >= midX+IconWidth/2-RotateWidth && newPoint.x <= midX+IconWidth/2+RotateWidth)
							{	
								MoveMode = 2;
							} 
							/*移動*/
							else if(newPoint.x >= midX-IconWidth/2 && newPoint.x <= midX+IconWidth/2 && newPoint.y >= midY-IconHeight/2 &&  newPoint.y <= midY+IconHeight/2)
							{
								MoveMode = 1;
							}  	               	           

							// On a hit, the stamp's data is copied into globalC.Move* for onDraw
							// and touch_up, and the loop stops at this stamp.
							if(MoveMode > 0 || delstampflg == true)
							{	
								if(selectflg == true && globalC.MoveNumStr.equals( cur.getString(8)))
									sameMove = true;					    	           	  
								globalC.MoveIndex = cur.getInt(2);
								globalC.MoveNumStr = cur.getString(8);
								globalC.Movetext = cur.getString(14);	
								globalC.MovetextColor = cur.getInt(15);
								globalC.MovetextFont = cur.getInt(16);
								SelRadius = cur.getFloat(11)*factorX;

								// Switching its log entry to lowercase makes redraw leave this
								// stamp out, so mBitmap holds everything except the stamp being
								// moved.
								String tmpStr = "I "+globalC.MoveNumStr.substring(1);
								String tmpStr1 = "i "+ globalC.MoveNumStr.substring(1);
								globalC.WriStr = ReplaceSpecialStr(tmpStr,tmpStr1,globalC.WriStr);
								//begin Copy
								if(sameMove==true && CopyOK==true)
								{
									// Grabbing the selected stamp a second time reuses the earlier
									// snapshot. The buffer is rewound because copying pixels into
									// it left its position at the end.
									SaveMoveBitmap.rewind();
									mBitmap.copyPixelsFromBuffer(SaveMoveBitmap);
								}
								else
								{
									// Otherwise the picture is replayed without the stamp and the
									// result is snapshotted.
									redraw();
									SaveMoveBitmap = copyToBuffer(mBitmap);
									CopyOK=true;					         
								}

								MoveX=x;   	        
								MoveY=y;
								break;              	           
							}//if(MoveMode > 0)
							else
								cur.moveToNext();    	           	         	           
						}//for
						/*刪除原始圖案*/
						if(MoveMode == 0 && selectflg == true && delstampflg == false)
						{					
							// A touch outside any stamp while one was selected redraws without a
							// border. redraw cleared SelectedStr when it last drew the border, so
							// no stamp is selected any more.
							redraw();
							selectflg=false;
						}
					}//if(cur.getCount() > 0)
					else
					{
						// No stamps of this kind exist, so any selection is simply dropped.
						if(selectflg == true )
						{              	      	    		
							redraw();//clear screen
							selectflg=false;
						}
					} 
					cur.close(); 
				}            

				startOKflg=true;
			}//if(PickMoveflg != true)
		}//if(startOKflg!=true)
	} 
	/**
	 * Copies every pixel row of the bitmap into a new direct buffer of height times row bytes. The
	 * buffer is left positioned at its end, so it must be rewound before reading.
	 */
	ByteBuffer copyToBuffer(Bitmap bitmap)
	{
		int size = bitmap.getHeight() * bitmap.getRowBytes();
		ByteBuffer buffer = ByteBuffer.allocateDirect(size);
		bitmap.copyPixelsToBuffer(buffer);
		return buffer;
	}
	/**
	 * Extends the current gesture: it tracks the eyedropper, moves or resizes the held stamp, or
	 * lengthens the stroke. Nothing happens while a delete is pending.
	 */
	private void touch_move(float x, float y) {	
		if(delstampflg == false)
		{
			// The eyedropper only follows the finger; the pixel is read in touch_up.
			if(PickMoveflg == true)//滴管
			{ 
				MoveX=x;	
				MoveY=y;           	
			}
			else if(MoveMode > 0)//是否移動模式
			{
				// Stamp moves count only after leaving the tolerance zone around the touch-down
				// point, so a tap on a stamp does not shift it.
				float dx = Math.abs(x - sX);  
				float dy = Math.abs(y - sY);  
				if (dx >= TOUCH_TOLERANCE_Move || dy >= TOUCH_TOLERANCE_Move) {  
					MoveX=x;	
					MoveY=y;
					mX = x;  
					mY = y; 
					moveModeflg=true;       	        	
				}              
			}//if(MoveMode > 0)
			else if(MoveTimeDrawType <= 1)//正常的動作
			{  
				// Freehand strokes and shape previews; skipped while stamp mode is active.
				float dx = Math.abs(x - mX);  
				float dy = Math.abs(y - mY);  
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {  
					//save
					if(moveflg == false)
						globalC.WriStr.append("S "+ (int)(sX*TWord.mDrawfactor/globalC.vWidth + 0.5)+ " "+ (int)((sY-TWord.DrawYOffset)*TWord.mDrawfactor/globalC.vHeight + 0.5)+"\n");
					// The first accepted move logs the start point as S, and each move logs M, in
					// units of 0..mDrawfactor with DrawYOffset removed. For example, with
					// mDrawfactor 1000 and vWidth 720, x = 360 logs 500. The path then gets a
					// quadratic curve whose control is the last point and whose end is the
					// midpoint.
					globalC.WriStr.append("M "+ (int)(x*TWord.mDrawfactor/globalC.vWidth + 0.5)+ " "+ (int)((y-TWord.DrawYOffset)*TWord.mDrawfactor/globalC.vHeight + 0.5)+"\n");      	    		
					//after save
					mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);       	    	
					// The freehand eraser clears each segment into mCanvas straight away and
					// restarts the path at the midpoint, so the preview never holds the whole
					// erased stroke.
					if(BrushType == 7) //eraser  
					{ 
						if(DrawType <= 1)
						{
							rPaint.setMaskFilter(null);
							rPaint.setColor(Color.TRANSPARENT);
							rPaint.setStrokeWidth(mPaint.getStrokeWidth()*TWord.DrawFactor);
							rPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
							mCanvas.drawPath(mPath, rPaint);
							// The new segment starts at the midpoint, where the last curve ended,
							// so the segments join smoothly.
							mX = (x + mX)/2;
							mY = (y + mY)/2;
							mPath.close();
							mPath = new Path();
							mPath.reset();   
							mPath.moveTo(mX, mY);
							rPaint.setXfermode(null);		          
						}
						else
						{      	      	
							mX = x;  
							mY = y; 
						}
					}//if BrushType == 7
					else if(BrushType == 6) //rainbow  
					{     
						// The rainbow pen draws each segment at once in the next cycle colour, so
						// colours change along the stroke as it is drawn.
						rPaint.setStrokeWidth(mPaint.getStrokeWidth()*TWord.DrawFactor);
						rPaint.setColor(rainbow[Cindex]);
						mCanvas.drawPath(mPath, rPaint);
						Cindex=(Cindex+1)%rainbow.length;
						mX = (x + mX)/2;
						mY = (y + mY)/2;
						mPath.close();
						mPath = new Path();
						mPath.reset();   
						mPath.moveTo(mX, mY); 				
					}
					else if(BrushType == 8 || BrushType == 9) //Star
					{
						// Stars are stamped at every accepted point. The field index is advanced
						// here because draw_rainbow_type only changes its own copy.
						rPaint.setStrokeWidth(mPaint.getStrokeWidth()*TWord.DrawFactor);
						draw_rainbow_type(BrushType,x,y,mPath,rPaint,Cindex);
						Cindex=(Cindex+1)%rainbow.length; 				
					}
					else
					{
						// Other brushes keep the raw point as the next curve control, and the
						// whole stroke is drawn when touch_up commits it.
						mX = x;  
						mY = y; 
					}
					moveflg=true;
				}//if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
			}//if(MoveTimeDrawType <= 1)
		}
	}//touch_move 
	/**
	 * Ends a gesture and commits it: a picked colour, a deleted stamp, a moved or rotated stamp,
	 * or a stroke, shape or dot. Each branch clears the flags that touch_start and touch_move set.
	 */
	private void touch_up() throws IOException {
		if(PickMoveflg == true)//滴管
		{ 
			try
			{
				// getPixel throws for coordinates outside the bitmap; the catch below then leaves
				// the pen colour unchanged.
				int color= mBitmap.getPixel((int)MoveX,(int)MoveY);	//取出目前位置的顏色
				// A zero pixel means nothing has been drawn there, so the colour comes from the
				// background image scaled to the view size, or from BgColor.
				if (color==0)
				{
					if (globalC.imgFlg==true)
					{
						Bitmap myBitmap = Bitmap.createScaledBitmap(globalC.bitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);
						color = myBitmap.getPixel((int)MoveX,(int)MoveY);
						myBitmap.recycle();
					}                        	
					else
						color = BgColor; 
				} 	    	 
				setColor(color);
			}catch (Exception ex){}  
			PickMoveflg = false; 
			moveflg = false;
			startOKflg=false;
		}
		else if(delstampflg == true)
		{
			MoveMode = 0;
			delstampflg = false;	
			ovalflg = false;
			moveflg = false;
			startOKflg= false;
			CopyOK = false;

			// The lowercase log entry and the row are both removed. The stamp is already missing
			// from mBitmap since touch_start, so no redraw is needed.
			String tmpStr = "i "+globalC.MoveNumStr.substring(1);
			globalC.WriStr = DelSpecialStr(tmpStr,globalC.WriStr);

			DataBaseHelper.dbn.execSQL("DELETE FROM IconPOS WHERE IconNum='" + globalC.MoveNumStr +"' AND Filename ='tmp'");
		}
		else if(MoveMode == 1)
		{
			// The stamp's row is updated with its new centre (finger minus grab offset). The log
			// entry is then switched back to uppercase and the picture replayed with the stamp in
			// place.
			if(MoveTimeDrawType > 1)
			{
				if(DrawType >= 7)
					DrawBitmap_InsertDB(MoveX-x_offset,MoveY-y_offset,globalC.MoveIndex,false);
				else
				{
					DrawBitmap_InsertDB(mPaint,MoveX-x_offset,MoveY-y_offset,iconRectF,globalC.MoveIndex,false); 
				}
			} 
			String tmpStr = "i "+globalC.MoveNumStr.substring(1);
			String tmpStr1 = "I "+globalC.MoveNumStr.substring(1);
			globalC.WriStr = ReplaceSpecialStr(tmpStr,tmpStr1,globalC.WriStr);
			MoveMode = 0;
			ovalflg = false;
	    	moveflg= false;
	    	startOKflg = false;
	    	CopyOK = false;
			redraw();
		}   
		else if(MoveMode == 2 || MoveMode==3)
		{    
			// Resize and rotate keep the centre where it was, and the new size and degree come
			// from SelRadius and DegreeOffset.
			if(MoveTimeDrawType > 1)
			{
				if(DrawType >= 7)
					DrawBitmap_InsertDB(keepx,keepy,globalC.MoveIndex,false);
				else
					DrawBitmap_InsertDB(mPaint,keepx,keepy,iconRectF,globalC.MoveIndex,false);
			} 
			String tmpStr = "i "+globalC.MoveNumStr.substring(1);
			String tmpStr1 = "I "+globalC.MoveNumStr.substring(1);
			globalC.WriStr = ReplaceSpecialStr(tmpStr,tmpStr1,globalC.WriStr);
			MoveMode = 0;
			ovalflg = false;
	    	moveflg= false;
	    	startOKflg = false;
	    	CopyOK = false;
			redraw();
		} 
		else
		{
			// moveflg is set only when touch_move accepted at least one point; otherwise the
			// gesture was a tap.
			if(moveflg)
			{
				// This puts a point at the last position, so the path is not empty and AdjBrush
				// draws it.
				mPath.moveTo(mX, mY);

				// A finished shape is not painted into mCanvas. It becomes a shape stamp with
				// IconID DrawType+1000, and setting MoveTimeDrawType makes later touches hit-test
				// it as a stamp.
				if(DrawType > 1 && DrawType < 7 && MoveTimeDrawType == 0){//draw oval & rect
					globalC.WriStr.append("T\n"); 
					globalC.UndoDrawCommand();

					// The stamp's box is the rectangle between the drag's start and end points.
					RectF rtF = new RectF(sX,sY,mX,mY);
					int DType = DrawType + 1000;
					DrawBitmap_InsertDB(mPaint,0,0,rtF,DType,true); 
					MoveTimeDrawType = DrawType;
					mPath.reset();
					ovalflg = false;
					startOKflg=false;
					redraw();				
				}
				else if(BrushType==6)
				{
					// The rainbow pen draws its last partial segment; the log gets T to end the
					// stroke.
					rPaint.setStrokeWidth(mPaint.getStrokeWidth()*TWord.DrawFactor);	
					AdjBrush(mCanvas, mPath, BrushType,rPaint,DrawType);
					mPath.reset();
					globalC.WriStr.append("T\n");
					ovalflg = false;
				}
				else{   	
					startOKflg=false;
					AdjBrush(mCanvas, mPath, BrushType,mPaint,DrawType);
					mPath.reset();
					globalC.WriStr.append("T\n");
					ovalflg = false;
				}  
			}
			else
			{
				ovalflg = false;
				// Taps only make a dot with the freehand tool and are logged as P with the same
				// scaling as M.
				if(DrawType <= 1){

					if(BrushType==6)
					{

						rPaint.setStrokeWidth(mPaint.getStrokeWidth());
						AdjCircle(mCanvas,mX, mY,BrushType,rPaint,BgColor); 
						globalC.WriStr.append("P "+ (int)(mX*TWord.mDrawfactor/globalC.vWidth + 0.5)+ " "+ (int)((mY-TWord.DrawYOffset)*TWord.mDrawfactor/globalC.vHeight + 0.5)+"\n");
					} 
					else if(BrushType==8 || BrushType==9)
					{
						
						rPaint.setStrokeWidth(mPaint.getStrokeWidth()*TWord.DrawFactor);
						draw_rainbow_type(BrushType,mX,mY,null,rPaint,zCirIndex);
						// A separate index gives each tapped star the next colour in turn.
						zCirIndex=(zCirIndex+1)%rainbow.length;
						
						globalC.WriStr.append("P "+ (int)(mX*TWord.mDrawfactor/globalC.vWidth + 0.5)+ " "+ (int)((mY-TWord.DrawYOffset)*TWord.mDrawfactor/globalC.vHeight + 0.5)+"\n");
					}
					else
					{
						AdjCircle(mCanvas,mX, mY,BrushType,mPaint,BgColor);  //draw if only one prev
						// For example, with mDrawfactor 1000, vWidth 720 and DrawYOffset 0, a tap
						// at x = 180 is logged as 250.
						int x = (int)(mX*TWord.mDrawfactor/globalC.vWidth + 0.5);
				    	int y = (int)((mY-TWord.DrawYOffset)*TWord.mDrawfactor/globalC.vHeight + 0.5);
						globalC.WriStr.append("P "+ x + " "+ y +"\n");
					}    			
				}     		
			}
			moveflg=false;
			startOKflg = false;
			CopyOK = false;     
		} 
	} 
	/**
	 * Routes touches to the gesture methods and returns true, so the view keeps getting the MOVE
	 * and UP events of each gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
        float x = event.getX();  
        float y = event.getY();      
        switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN: 
        	// A new touch-down is ignored while a stamp is held or a stroke has not finished.
        	if(MoveMode == 0 && moveflg == false)
        	{
	        	touch_start(x, y);
	            invalidate();          
        	}
            break;  
        case MotionEvent.ACTION_MOVE:
            // Moves count only after touch_start accepted the gesture.
            if(startOKflg == true)   {
	            touch_move(x, y);
	            if(MoveMode > 0)
	            {
	            	if(moveModeflg == true)
	            	{
		            	// In stamp mode a frame is requested only when the stamp actually moved
		            	// past tolerance.
		            	if(invlflg == false)
		            	{
		            		invlflg = true;
		            		invalidate();
		            	}
			            moveModeflg = false;
		            }
	            } 
	            else
	            {
	            	if(invlflg == false)
	            	{
	            		invlflg = true;
	            		invalidate();
	            	}
	            }
            }
            break;
        case MotionEvent.ACTION_UP:  
        	try {
                touch_up(); 
			} catch (IOException e) {e.printStackTrace();}    	
	        invalidate();
	        break;           
        }   
        return true; 
    }    
	
	/**
	 * Stores a new icon or text stamp, or updates the one being moved. Only IconIndex values up to
	 * 1000 are handled. Building the bitmap sets IconWidth, IconHeight, degree and SelRadius, and
	 * these are then saved relative to mDrawfactor.
	 */
	public void DrawBitmap_InsertDB(float CenterX,float CenterY,int IconIndex,boolean first) throws IOException
	{
	    String InsertSQL;
		// For example, IconWidth 180 with vWidth 720 and mDrawfactor 1000 is stored as SizeX 250.
		if(IconIndex <= 1000)
		{
			Bitmap myBitmap;
			String myText;
		    if(first == true)
		    {
		    	// A new stamp gets the next number and an "I <ip>" log line. It is placed at the
		    	// view centre, and SelectedStr is set so the next redraw draws it with its border.
		    	ip = globalC.get_ip();
		    	
    			globalC.WriStr.append("I " + ip +"\n");	    	
		    	myText = globalC.text;
		    	int myColor = globalC.textColor;
		    	int myFont = globalC.textFont;
    			globalC.SelectedStr = "I" + ip; 
		    	myBitmap = GetIconBitmap(IconIndex,first);// set iconWidth & iconHeight degree
		    	float f = globalC.vWidth/2;
		    	float f1 = globalC.vHeight/2;
		    	InsertSQL = 
	    				"INSERT INTO IconPOS" +
	                	"(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text,TextColor,TextFont) values" +
	                	"('tmp'," + IconIndex + ","+ IconWidth*TWord.mDrawfactor/globalC.vWidth + "," + IconHeight*TWord.mDrawfactor/globalC.vHeight + 
	                	","+ (int)(f*TWord.mDrawfactor/globalC.vWidth + 0.5) + ","+ (int)(f1*TWord.mDrawfactor/globalC.vHeight + 0.5) +
	        			","+ SelRadius*TWord.mDrawfactor/globalC.vWidth + ","+  degree  + ",'I"+ip  + "',?,"+myColor + "," +myFont + ")";    	   	
		    }      
			else
			{    
				// An update uses the moved stamp's saved text, colour and font, and writes the new
				// centre and shape to its row by IconNum.
				myText = globalC.Movetext;	
				int myColor = globalC.MovetextColor;
				int myFont = globalC.MovetextFont;    			
				myBitmap = GetIconBitmap(IconIndex,first);//set iconWidth & iconHeight degree  
				globalC.SelectedStr = globalC.MoveNumStr;  			   			
	    		InsertSQL = "UPDATE IconPOS SET SizeX=" + IconWidth*TWord.mDrawfactor/globalC.vWidth + ", SizeY="+ IconHeight*TWord.mDrawfactor/globalC.vHeight + 
	    				", MidX="+ (int)(CenterX*TWord.mDrawfactor/globalC.vWidth + 0.5)+ ", MidY="+ (int)(CenterY*TWord.mDrawfactor/globalC.vHeight + 0.5) + 
	    				", Radius="+ SelRadius*TWord.mDrawfactor/globalC.vWidth + ", "+ "Degree=" +  degree + ",Text=?" + 
	    				", TextColor="+ myColor+ ",TextFont="+ myFont  +" WHERE IconNum ='" + globalC.MoveNumStr + "' AND Filename ='tmp'";
			}
			// The bitmap was only needed for the size values it set, so it is recycled before the
			// row is written.
			myBitmap.recycle();
			// the text is bound as a parameter so quotes in it cannot break the statement
		    DataBaseHelper.dbn.execSQL(InsertSQL, new Object[]{String.valueOf(myText)});
		}
	}
	/**
	 * Stores a new shape stamp, or updates the one being moved. Shape rows reuse the text columns:
	 * Text holds the DashType, TextColor the pen colour and TextFont the stroke width, and redraw
	 * reads them back the same way.
	 */
	private void DrawBitmap_InsertDB(Paint paint,float CenterX,float CenterY,RectF Rtf,int IconIndex,boolean first) throws IOException
	{
		String InsertSQL ;
		float myCenterX,myCenterY;
		// A new shape is centred on the middle of its drag box; an update uses the centre passed
		// in.
		if(first == true)
		{
			myCenterX = Math.abs(Rtf.centerX());
			myCenterY = Math.abs(Rtf.centerY());
		}
		else
		{
			myCenterX = CenterX;
			myCenterY = CenterY;
		}
		Bitmap myBitmap;
		String myText;
	    if(first == true)
	    {
			// Only a line computes its rotation from its box, so it keeps the direction in which
			// it was drawn.
			if(IconIndex == 1002)
				myBitmap = GetDrawBitmap(paint,Rtf,IconIndex,true); 
			else
				myBitmap = GetDrawBitmap(paint,Rtf,IconIndex,false);
			
	    	myText = Integer.toString(DashType);
	    	int myColor = paint.getColor();
	    	int myFont = (int) paint.getStrokeWidth();
	    	ip = globalC.get_ip();
	    	
		    globalC.WriStr.append("I " + ip +"\n");
		    globalC.SelectedStr = "I" + ip; 
		    InsertSQL  = "INSERT INTO IconPOS" +
	                	"(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text,TextColor,TextFont) values" +
	                	"('tmp'," + IconIndex + ","+ IconWidth*TWord.mDrawfactor/globalC.vWidth + "," + IconHeight*TWord.mDrawfactor/globalC.vHeight + 
	                	","+ (int)(myCenterX*TWord.mDrawfactor/globalC.vWidth + 0.5) + ","+ (int)(myCenterY*TWord.mDrawfactor/globalC.vHeight + 0.5) +
	        			","+ SelRadius*TWord.mDrawfactor/globalC.vWidth + ","+  degree  + ",'I"+ip  + "',?,"+myColor + "," +myFont + ")";    	   	
	    }      
		else
		{
			// The moved shape is rebuilt with its own stored colour, width and dash style, not the
			// current pen.
			Paint myPaint = new Paint(paint);
			myPaint.setColor(globalC.MovetextColor);
			myPaint.setStrokeWidth(globalC.MovetextFont);
			myPaint = globalC.dashTypeSetting(myPaint,globalC.Movetext );
			myBitmap = GetDrawBitmap(myPaint,Rtf,IconIndex,false);
			myText = globalC.Movetext;	
			int myColor = globalC.MovetextColor;
			int myFont = globalC.MovetextFont;
			globalC.SelectedStr = globalC.MoveNumStr;  			   			
			InsertSQL = "UPDATE IconPOS SET SizeX=" + IconWidth*TWord.mDrawfactor/globalC.vWidth + ", SizeY="+ IconHeight*TWord.mDrawfactor/globalC.vHeight + 
					", MidX="+ (int)(CenterX*TWord.mDrawfactor/globalC.vWidth + 0.5)+  ", MidY="+ (int)(CenterY*TWord.mDrawfactor/globalC.vHeight + 0.5)+ 
	    			", Radius="+ SelRadius*TWord.mDrawfactor/globalC.vWidth + ", Degree=" +  degree + ",Text=?" + 
	    			", TextColor="+ myColor+ ",TextFont="+ myFont  +" WHERE IconNum ='" + globalC.MoveNumStr + "' AND Filename ='tmp'";
		}
		myBitmap.recycle();
		// the text is bound as a parameter so quotes in it cannot break the statement
	    DataBaseHelper.dbn.execSQL(InsertSQL, new Object[]{String.valueOf(myText)});
	}
	/**
	 * Renders a shape stamp into a bitmap and sets the shared size fields from it, then returns a
	 * copy scaled to IconWidth by IconHeight.
	 */
	private Bitmap GetDrawBitmap(Paint paint,RectF Rtf,int index,boolean first) throws IOException
	{
    	Bitmap myBitmap;  
    	float myCenterX = Math.abs(Rtf.centerX());
    	float myCenterY = Math.abs(Rtf.centerY());
    	// Lines use their own renderer; every other shape uses drawAsBitmap with its IconID.
    	if(index == 1002){ //Line
    		myBitmap = globalC.lineAsBitmap(paint,Rtf,index);
		}
	    else{
	    	myBitmap = globalC.drawAsBitmap(paint,Rtf,index);
	    }
    	
	    // For a new stamp, degree is the angle from the box centre to its right-bottom corner.
	    if(first == true)
	    {
	    	IconWidth = myBitmap.getWidth();
	    	IconHeight = myBitmap.getHeight();
	    	degree = bitmapangle(Rtf.right,Rtf.bottom,myCenterX,myCenterY);	
	    	SelRadius = FloatMath.sqrt(IconWidth * IconWidth + IconHeight * IconHeight)/2;    	   
	    }
	    else if(MoveMode == 0)
	    {
	    	// When no stamp is held, the stamp keeps its natural size and 0 degrees.
	    	IconWidth = myBitmap.getWidth();
	    	IconHeight = myBitmap.getHeight();
	    	degree = 0;
	    	SelRadius = FloatMath.sqrt(IconWidth * IconWidth + IconHeight * IconHeight)/2;    	   
	    }
	    else
	    {
	    	
	    	// While resizing, the size comes from the half-diagonal and the diagonal angle. For
	    	// example, SelRadius 100 and DegreeOffset 30 give about 173 x 100.
	    	IconWidth = (int)(SelRadius *Math.cos(Math.toRadians(DegreeOffset))*2);
	    	IconHeight = (int)(SelRadius *Math.sin(Math.toRadians(DegreeOffset))*2);
	    }
	    // iconRectF is reset to an origin-based box 10 px smaller than the stamp for the next
	    // rebuild.
	    iconRectF.left = 0;
		iconRectF.right = IconWidth-10;
		iconRectF.top = 0;
		iconRectF.bottom = IconHeight-10;    	    
    	return Bitmap.createScaledBitmap(myBitmap, (int)IconWidth, (int)IconHeight, true);
	}
	/**
	 * Renders a text stamp (index 1000) or an icon stamp and sets the shared size fields, then
	 * returns a copy scaled to IconWidth by IconHeight.
	 */
	private Bitmap GetIconBitmap(int index,boolean first) throws IOException
	{
    	Bitmap myBitmap;  
    	// New text uses the current text settings; a moved text stamp uses the settings stored
    	// with it.
    	if(index == 1000)
    	{
    		if(first == true) myBitmap = globalC.textAsBitmap(globalC.text,135,globalC.textColor,globalC.textFont);
    		else	    		
    			myBitmap = globalC.textAsBitmap(globalC.Movetext,135,globalC.MovetextColor,globalC.MovetextFont);
    	}
	    else
	    	myBitmap = globalC.iconAsBitmap(index);
	    if(first == true)
	    {
	    	if(index == 1000)//text
	    	{
	    		// New text stamps start at DrawFactor/3 of their rendered size.
	    		IconWidth = myBitmap.getWidth()*TWord.DrawFactor/3;//為了先縮小
	    		IconHeight = myBitmap.getHeight() *TWord.DrawFactor/3;
	    	}
	    	else
	    	{
	    		IconWidth = myBitmap.getWidth();
	    		IconHeight = myBitmap.getHeight();  
	    	}
	    	degree =0;	    		       	
	    	SelRadius = FloatMath.sqrt(IconWidth * IconWidth + IconHeight * IconHeight)/2 ;  	    	  	 
	    }
	    else 
	    {
	    	// When not first, the size comes from SelRadius and DegreeOffset, as in GetDrawBitmap.
	    	IconWidth = (int)(SelRadius *Math.cos(Math.toRadians(DegreeOffset))*2);
	    	IconHeight = (int)(SelRadius *Math.sin(Math.toRadians(DegreeOffset))*2);
	    } 
	    return Bitmap.createScaledBitmap(myBitmap, (int)IconWidth, (int)IconHeight, true);
	}
	/**
	 * Draws the selection frame around a stamp centred at (x,y) with size w by H. The dashed
	 * rectangle comes first, then the rotate handle on the bottom-right corner and the delete
	 * handle on the top-left, each centred on its corner.
	 */
	private void borderbitmap(Canvas myCanvas,float x, float y, float w,float H) {
		Paint myPaint ;
		BitmapFactory.Options options;
		 

	    // A draw filter that turns on bitmap filtering is installed and stays on the canvas after
	    // this method returns.
	    PaintFlagsDrawFilter mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);   
	    myCanvas.setDrawFilter(mSetfil); 
	    myPaint = new Paint();
	    myPaint.setAntiAlias(true);
	    myPaint.setDither(true);	     
	    myPaint.setStyle(Paint.Style.STROKE);
	    myPaint.setStrokeJoin(Paint.Join.ROUND);
	    myPaint.setStrokeCap(Paint.Cap.ROUND);
	    
	    myPaint.setStrokeWidth(6);
	    myPaint.setColor(0x77FF0000);  	    
	    myPaint.setPathEffect(new DashPathEffect(new float[] { 45, 15 }, 0)); 
	    
	    options = new BitmapFactory.Options(); 
		options.inPreferredConfig=Config.ARGB_8888;
		myCanvas.drawRect(x-w/2,y-H/2,x+w/2,y+H/2, myPaint);
		
		Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.rotate,options);
		// The handle hit margin in touch_start follows the size of the handle image drawn here.
		RotateWidth = myBitmap.getWidth()/2;
		
		myCanvas.drawBitmap(myBitmap,x+w/2-myBitmap.getWidth()/2,y+H/2-myBitmap.getHeight()/2,mBitmapPaint);
		if (myBitmap != null) myBitmap.recycle();
		myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete,options);
		 
		myCanvas.drawBitmap(myBitmap,x-w/2-myBitmap.getWidth()/2,y-H/2-myBitmap.getHeight()/2,mBitmapPaint);
		if (myBitmap != null) myBitmap.recycle();
		 
	}  
	/** String[] 轉 int */  
	public static int byteArrayToInt(String[] b) {  
	   	// Builds an ARGB int from tokens 1 to 4 of a log line, with token 1 as the highest byte.
	   	// For example, "C 255 1 2 3" gives 0xFF010203; intToByteArray does the reverse.
	   	return Integer.valueOf(b[4]) | Integer.valueOf(b[3])<<8 | Integer.valueOf(b[2])<<16 | Integer.valueOf(b[1])<<24;   
	}
	/**
	 * Replays the command log onto mCanvas. Local paints and local brush and draw types keep
	 * replayed state away from the user's pen, but mX, mY, sX, sY, Cindex, BgColor, ovalflg and
	 * selectflg are fields, and the replay overwrites them.
	 */
	public void redraw(){ 
		String[] temp;
		String[] parser;
		// This local path hides the field, so replaying does not disturb a stroke in progress.
		Path mPath = new Path();
		int BrushType = 0,DrawType = 1,CirIndex=0;
		// Logged coordinates are scaled from 1000 units unless a V line sets a different scale.
		float factor=1000.000f;
		float factorX = globalC.vWidth/factor;
		float factorY = globalC.vHeight/factor;
		Paint myPaint;
		Paint rPaint = new Paint();
		rPaint.setAntiAlias(true);
		rPaint.setDither(true);
		rPaint.setStyle(Paint.Style.STROKE);
		rPaint.setStrokeJoin(Paint.Join.ROUND);
		rPaint.setStrokeCap(Paint.Cap.ROUND);
		
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND); 
		
		
		// Stamp mode is switched off during the replay so that AdjBrush treats T lines as plain
		// strokes; the old value is restored at the end.
		int SaveMovetimeDrawType = this.MoveTimeDrawType;
		MoveTimeDrawType = 0;
		temp = globalC.WriStr.toString().split("\n");
		for(int i=0; i < temp.length; i++)
		{			
			parser = temp[i].split(" ");
			if(parser[0].equals("V"))
			{
				factor=Float.parseFloat(parser[1]);
				factorX = globalC.vWidth/factor;
				factorY = globalC.vHeight/factor;					
			}                    
			else if(parser[0].equals("f"))///background color
			{
				// A background line sets BgColor and clears mCanvas, so everything replayed before
				// it is erased.
				BgColor = byteArrayToInt(parser);
				clearscreen();
			}                      
			else if(parser[0].equals("C"))///cor RGB
			{
				mPaint.setColor(byteArrayToInt(parser));
			}        
			else if(parser[0].equals("W"))///BrokeW int
			{
				mPaint.setStrokeWidth(Integer.valueOf(parser[1]));	    	
			}                
			else if(parser[0].equals("B"))///Brush
			{
				BrushType = Integer.valueOf(parser[1]);
			}                
			else if(parser[0].equals("D"))///Draw type
			{
				DrawType = Integer.valueOf(parser[1]);
			}               
			else if(parser[0].equals("S"))///Start
			{	 
				// Each S line starts a new stroke with the rainbow cycle back at its first colour.
				Cindex=0;
				float x,y;
				mPath.reset();
				x = Integer.valueOf(parser[1])*factorX;
				y = Integer.valueOf(parser[2])*factorY+TWord.DrawYOffset;
				mPath.moveTo(x,y);
				mX = x;  
				sX = x;  
				mY = y;  
				sY = y;             	             	
			}                
			else if(parser[0].equals("M"))///Move
			{
				float x = Integer.valueOf(parser[1])*factorX;
				float y = Integer.valueOf(parser[2])*factorY+TWord.DrawYOffset;
				// M lines repeat touch_move's drawing exactly, so a replayed stroke matches the
				// live one segment by segment.
				mPath.quadTo(mX,mY,(x+mX)/2,(y+mY)/2);
				if(BrushType == 7) //eraser 
				{   
					rPaint.setMaskFilter(null);
					rPaint.setColor(Color.TRANSPARENT);
					rPaint.setStrokeWidth(mPaint.getStrokeWidth()*TWord.DrawFactor);
					rPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
					 
					mCanvas.drawPath(mPath, rPaint);
					mX = (x+mX)/2;
					mY = (y+mY)/2;
					mPath.close();
					mPath = new Path();
					mPath.reset();  
					mPath.moveTo(mX, mY); 		        
					rPaint.setXfermode(null);
				}
				else if(BrushType == 6) //Pencial  
				{
					rPaint.setStrokeWidth(mPaint.getStrokeWidth()*TWord.DrawFactor);
					rPaint.setColor(rainbow[Cindex]);
					mCanvas.drawPath(mPath, rPaint);
					Cindex=(Cindex+1)%rainbow.length;
					mX = (x+mX)/2;
					mY = (y+mY)/2;
					mPath.close();
					mPath = new Path();
					mPath.reset();  
					mPath.moveTo(mX, mY); 
				}
				else if(BrushType == 8 || BrushType == 9) //Star
				{
					rPaint.setStrokeWidth(mPaint.getStrokeWidth()*TWord.DrawFactor);
					draw_rainbow_type(BrushType,x,y,mPath,rPaint,Cindex);
					Cindex=(Cindex+1)%rainbow.length;
				}
				else 
				{
					mX = x;  
					mY = y; 
				}
			}               	
			else if(parser[0].equals("T"))///Touch_end
			{
				//DRAW POINT
				mPath.moveTo(mX, mY); 
				if(BrushType == 6) //Pencial  
				{
					AdjBrush(mCanvas, mPath, BrushType,rPaint,DrawType);
				}
				else 
				{
					if(DrawType <= 2)
					{
						ovalflg = true;
						AdjBrush(mCanvas, mPath, BrushType,mPaint,DrawType);
					}
					ovalflg = false;
				}
				mPath.reset();
			} 
			else if(parser[0].equals("I"))///Insert Bitmap 
			{	
				Bitmap mBitmap;

				// The log keeps "I" and the number as separate tokens, while the table stores them
				// together as the IconNum.
				String tmpIcoNum =parser[0] +parser[1];
				String QueryStr = "SELECT * FROM IconPOS WHERE Filename = 'tmp' " + "AND IconNum = '" + tmpIcoNum + "'";

				Cursor cur = DataBaseHelper.dbn.rawQuery(QueryStr, null);	            		
				if(cur.getCount() > 0)
				{
					cur.moveToFirst();
					int index = cur.getInt(2);
					// The stamp is rebuilt by kind: text, shapes from 1002 to 1006 (styled from
					// the Text, TextColor and TextFont columns), or an icon.
					switch(index)
					{
						case 1000://"Text" 
							mBitmap = globalC.textAsBitmap(cur.getString(14),135,cur.getInt(15),cur.getInt(16));
							break;
						case 1002://"line"
						case 1003:
						case 1004:			                	
						case 1005:
						case 1006://"RectF"                 								                		
							myPaint = new Paint(mPaint);
							myPaint.setColor(cur.getInt(15));
							myPaint.setStrokeWidth(cur.getInt(16));	
							myPaint = globalC.dashTypeSetting(myPaint,cur.getString(14));
							RectF rtF = new RectF(cur.getInt(9)*factorX-cur.getFloat(7)*factorX/2,cur.getInt(10)*factorY-cur.getFloat(13)*factorY/2,cur.getInt(9)*factorX+cur.getFloat(7)*factorX/2,cur.getInt(10)*factorY+cur.getFloat(13)*factorY/2);
							if(index == 1002)//Line
								mBitmap = globalC.lineAsBitmap(myPaint,rtF,index);
							else
								mBitmap = globalC.drawAsBitmap(myPaint,rtF,index); 
							break;  
						default: mBitmap = globalC.iconAsBitmap(index);
					}
					
					mCanvas.save();//保存当前的matrix       	
					// The bitmap is scaled to its stored size and drawn centred on its stored
					// midpoint, rotated by its stored degree around that point.
					mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(cur.getFloat(7)*factorX), (int)(cur.getFloat(13)*factorY), true);	           	    	       
					mCanvas.rotate(cur.getFloat(12), cur.getInt(9)*factorX, cur.getInt(10)*factorY);


					mCanvas.drawBitmap(mBitmap,cur.getInt(9)*factorX-cur.getFloat(7)*factorX/2,cur.getInt(10)*factorY-cur.getFloat(13)*factorY/2,mBitmapPaint); 
					
					//select
					if(globalC.SelectedStr.equals(tmpIcoNum)){
						// The stamp named by SelectedStr gets its border and becomes the selected
						// stamp. SelectedStr is then cleared, so later replays draw no border
						// unless something selects it again.
						selectflg=true;
						globalC.MoveNumStr = globalC.SelectedStr;
						globalC.SelectedStr = "";
						borderbitmap(mCanvas, cur.getInt(9)*factorX, cur.getInt(10)*factorY, mBitmap.getWidth(),  mBitmap.getHeight());
					}
					
					mCanvas.restore();
					mBitmap.recycle();
					mPath.reset();	
				}
				cur.close();	 		       
			}
			else if(parser[0].equals("P"))///POINT 
			{
				// P lines repeat touch_up's tap dots; stars use a local colour index.
				mX = Integer.valueOf(parser[1])*factorX;
				mY = Integer.valueOf(parser[2])*factorY+TWord.DrawYOffset;
				if(BrushType == 6) //Pencial  
				{
					rPaint.setStrokeWidth(mPaint.getStrokeWidth());
					AdjCircle(mCanvas,mX, mY,BrushType,rPaint,BgColor); 
				}
				else if(BrushType == 8 || BrushType == 9) //Star
				{
					rPaint.setStrokeWidth(mPaint.getStrokeWidth()*TWord.DrawFactor);
					draw_rainbow_type(BrushType,mX,mY,null,rPaint,CirIndex);
					CirIndex=(CirIndex+1)%rainbow.length;
					
				}
				else AdjCircle(mCanvas,mX, mY,BrushType,mPaint,BgColor);  //draw if only one prev	
				mPath.reset();
			}  
			else if(parser[0].equals("E"))
			{
				// E clears everything drawn so far in the replay.
				mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
		}            
		//END mCanvas
		if(mPaint.getColor() != this.mPaint.getColor()){
			// If the log ends with a pen other than the user's current one, lines for colour,
			// width, brush and draw type are appended, so that strokes logged next replay with the
			// right pen.
			int[] cbs = intToByteArray(this.mPaint.getColor());
			globalC.WriStr.append("C "+ cbs[0] + " " + cbs[1] + " " + cbs[2]  + " " + cbs[3] + "\n");
		} 
	    if(mPaint.getStrokeWidth() != this.mPaint.getStrokeWidth()){
	    	globalC.WriStr.append("W "+ (int)this.mPaint.getStrokeWidth() + "\n");
	    } 	              
	    if(BrushType != this.BrushType){
	    	globalC.WriStr.append("B "+ this.BrushType +"\n");
	    } 
	    if(DrawType != this.DrawType){
	    	globalC.WriStr.append("D "+ this.DrawType +"\n");
	    } 
		this.invalidate();	 	
		// Stamp mode is restored to its value from before the replay.
		MoveTimeDrawType = SaveMovetimeDrawType;		
	} 

	/**
	 * Sets the pen colour from the eyedropper. The colour is logged as a C line and saved to
	 * preferences, and the colour swatch is updated 150 ms later through a Handler on the calling
	 * thread's looper.
	 */
	private void setColor(int color) {
		mPaint.setColor(color);
		int[] cbs = intToByteArray(color);
		globalC.WriStr.append("C "+ cbs[0] + " " + cbs[1] + " " + cbs[2]  + " " + cbs[3] + "\n");
		
		globalC.pencolor = color;
		globalC.prefEdit.putInt("pencolor", globalC.pencolor); 
		globalC.prefEdit.commit();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
	        public void run() {
	        	globalC.imgBackColor.setBackgroundColor(globalC.pencolor);
	        }
	    }, 150);
	}
	/** int 轉 int[] */
	public static int[] intToByteArray(int a) {
		// Splits an ARGB int into four values from 0 to 255, alpha first, in the order
		// byteArrayToInt reads from tokens 1 to 4.
		return new int[] { (a >> 24) & 0xFF, (a >> 16) & 0xFF, (a >> 8) & 0xFF, a & 0xFF };
	}
}
