/*
 * Animates a three-frame bee that plays its frames forward and back and eases toward a target,
 * mirroring the image while it flies left. Each draw first advances a float frame index, then
 * moves a tenth of the remaining gap until within half a pixel, then builds the draw matrix.
 * SetTarget only stores the goal and clears IsAtTarget, so the motion itself happens in draw.
 * SetGraphics reloads the frames and also places the bee at a random point on the screen. Because
 * of that, UpdateDimensions also resets the position.
 */
package com.galvevo.spring_livewallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Vector;

public class Bumblebee {

	Resources resources;
	
	Paint paint;
	Matrix matrix;
	Vector<Bitmap> bumblebee;
	Bitmap object, drawObject;
	
	float xPos = 0, yPos = 0,  xTarget = 50, yTarget = 50;
	float frame = 0;
	boolean CountUp = true, IsAtTarget = false, MovesLeft = false;
	float globalspeed = 1f;
	
	private double mWidth = 480;
	private double mHeight = 800;
	
	public Bumblebee(Resources resources) {
		paint = new Paint();
    	matrix = new Matrix();
    	this.resources = resources;
    	SetGraphics((float) mWidth);
    }

	public void SetGraphics(float width) {
		bumblebee = new Vector<Bitmap>();
		bumblebee.add(LoadImage(resources, R.drawable.b1, width));	
		bumblebee.add(LoadImage(resources, R.drawable.b2, width));	
		bumblebee.add(LoadImage(resources, R.drawable.b3, width));	

		// This uses mWidth and mHeight, which is why UpdateDimensions assigns them before calling
		// SetGraphics.
		SetPosition((float) (mWidth*Math.random()), (float) (mHeight*Math.random()));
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

    	IsAtTarget = false;
    }
    
    public void SetAnimationSpeed(float speed) {
    	this.globalspeed = speed / 2;
    }
    

	void draw(Canvas c) {
		// Cycle the animation frames back and forth
		if ( CountUp ) {
			// frame is a float index, clamped to [0, size-1] so get((int) frame) stays in range.
			// At globalspeed 1 the step is 1, so each draw moves one frame.
			frame += globalspeed;
			if ( frame >= bumblebee.size() ) {
				frame = (bumblebee.size() - 1 );
				CountUp = false;
			}
		} else {
			// At globalspeed 1 the sequence is 1,2,2,1,0,0,1…, so each end frame shows twice, once
			// before and once after the clamp.
			frame -= globalspeed;
			if ( frame < 0 ) {
				frame = 0;
				CountUp = true;
			}
		}
		
		if ( !IsAtTarget ) {
			// The direction is taken from the sign before the step; a gap of exactly zero counts
			// as moving right.
			if ( xTarget - xPos < 0 ) {
				MovesLeft = true;
			} else {
				MovesLeft = false;
			}
			// Easing: a gap of 100 becomes 90, then 81, and so on, so the exact target is never
			// reached; hence the 0.5 threshold below. globalspeed does not affect this movement.
			xPos += (xTarget - xPos) * 0.1f;
			yPos += (yTarget - yPos) * 0.1f;
		}

		// Once set, movement stops until SetTarget clears the flag again.
		if ( Math.abs(xTarget-xPos) < 0.5 && Math.abs(yTarget-yPos) < 0.5 && !IsAtTarget ) {
			IsAtTarget = true;		
		}		
		
		c.save();
		matrix.reset();
			if (MovesLeft) {
				// Mirror horizontally when flying left
				matrix.setScale(-1, 1);
				// setScale(-1,1) mirrors about x=0, so the image would span -width to 0. Adding
				// the frame width shifts it back so its left edge stays at xPos.
				matrix.postTranslate(xPos + bumblebee.get((int) frame).getWidth(), yPos);
			} else {
				matrix.postTranslate(xPos, yPos);
			}		

			c.drawBitmap(bumblebee.get((int) frame), matrix, paint);
            
        c.restore();
	}
}
