/*
 * Draws one balloon bitmap that drifts in a straight line toward a target and then picks a new
 * random target. SetTarget turns the remaining distance into a per-draw velocity, and draw adds
 * that velocity (scaled by globalspeed) to the position before painting. The painted position is
 * shifted by the scroll offset. LoadImage scales the art by the ratio of the screen width to the
 * reference drawable. UpdateDimensions stores the new size and reloads the art at that width.
 */
package com.galvevo.spring_livewallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Vector;

public class Balloon {

	Resources resources;
	
	Paint paint;
	Matrix matrix;
	Vector<Bitmap> objects;
	Bitmap object, drawObject;
	
	float xPos = 0, yPos = 0, xSpeed = 0, ySpeed = 0, xTarget = 100, yTarget = 100;
	float ii = 0;
	boolean CountUp = true, IsAtTarget = false, MovesLeft = false;
	float globalspeed = 1f;
	
	private double mWidth = 480;
	private double mHeight = 800;
	
	public Balloon(Resources resources) {
		paint = new Paint();
    	matrix = new Matrix();
    	this.resources = resources;
    	// The balloon starts off screen at (-50,-50) and heads for (100,100). SetPosition must
    	// come before SetTarget, because the speed is computed from the current position.
    	SetGraphics((float) mWidth);
    	SetPosition(-50, -50);
    	SetTarget(100, 100);
	}

	public void SetGraphics(float width) {
		objects = new Vector<Bitmap>();
		objects.add(LoadImage(resources, R.drawable.balloon, width));		
    }
	
	public void UpdateDimensions(float width, float height) {
		mWidth = width;
		mHeight = height;
		SetGraphics(width);
	}
	
	public Bitmap LoadImage(Resources resources, int ResourceId, float width) {
		float adjust;
		Bitmap bitmap;
		Bitmap refbit = BitmapFactory.decodeResource(resources, R.drawable.reference);
		// For example, a width of 720 and a reference 360 wide give adjust 2, so both sides of the
		// bitmap double; the int casts truncate the new size.
		adjust = width / refbit.getWidth();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		bitmap = BitmapFactory.decodeResource(resources, ResourceId, options);
		if ( adjust != 1 ) {
    		bitmap = Bitmap.createScaledBitmap(bitmap, (int) (adjust * bitmap.getWidth()), 
    				(int) (adjust  * bitmap.getHeight()),
    				true);
    	}
		
		return bitmap;
	}

    public void SetPosition(float xPos, float yPos) {
    	this.xPos = xPos;
    	this.yPos = yPos;
    }
    
    public void SetTarget(float xTarget, float yTarget) {
    	this.xTarget = xTarget;
    	this.yTarget = yTarget;
    	// Dividing by 250 means the target is reached in about 250/globalspeed draws, whatever the
    	// distance. From (-50,-50) to (100,100) this gives 0.6 pixels per draw on each axis.
    	xSpeed = (xTarget - xPos) / 250;
    	ySpeed = (yTarget - yPos) / 250;

    	IsAtTarget = false;
    }
    
    public void SetAnimationSpeed(float speed) {
    	// The default speed setting of 2 gives a multiplier of 1.
    	this.globalspeed = speed / 2;
    }
    

	void draw(Canvas c, float offset) {
		xPos += globalspeed * xSpeed;
		yPos += globalspeed * ySpeed;
		
		// Pick a new random target in the upper part of the screen once close enough
		if ( Math.abs(xTarget - xPos) < 2 && Math.abs(yTarget - yPos) < 2 ) {
			// The new x lies in 0 to width and the new y in 0 to 0.3 of height.
			SetTarget((float) (mWidth*Math.random()), (float) (0.3f*mHeight*Math.random()));
		}
		
		c.save();
		matrix.reset();
			// The offset is applied only when drawing, so xPos stays in background coordinates and
			// the balloon scrolls with the background.
			matrix.postTranslate(xPos + offset, yPos);

			c.drawBitmap(objects.get(0), matrix, paint);
			
        c.restore();
	}
}
