/*
 * Models one seed that rises from below the screen, drifts sideways with the wind, spins, and
 * respawns once it has passed the top. Randomize picks the size, the start point, the velocities
 * and the spin rate, then rescales the width-adjusted base bitmap into drawObject. updateDimension
 * loads that base bitmap and randomizes, so it must run before draw. Horizontal motion wraps
 * around the screen edges.
 */
package com.galvevo.spring_livewallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Seed {

	Resources resources;
	
	Paint paint;
	Matrix matrix;
	Bitmap object, drawObject;
	
	public float scale;
	float xPos = 150, yPos = 0, xSpeed = 0, ySpeed = 1, rotation = 0, rotationSpeed = 1;
	public boolean IsActive = true;
	public float globalSpeed = 2.5f;
	
	private double mWidth = 480;
	private double mHeight = 854;
	
	public Seed(Resources resources) {
		paint = new Paint();
    	matrix = new Matrix();
    	paint.setFilterBitmap(true);
		
    	this.resources = resources;
    	// This loads the bitmap and calls Randomize, so drawObject exists before the first draw.
    	updateDimension(mWidth, mHeight);
		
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
	
	public void Randomize() {
		// The scale is in the range 0.6 to 1 and also scales the speeds below, so smaller seeds
		// move more slowly.
		scale = (float) (0.6f + 0.4f*Math.random());
		xPos = (float) (Math.random()*mWidth);
		// Start just below the bottom edge of the screen
		yPos = (float) (mHeight * (1+0.25*Math.random()));
		
		// A negative value means upward. The magnitude is between scale/3 and scale; with scale
		// 0.6 that is 0.2 to 0.6 pixels per unit of globalSpeed.
		ySpeed = (float) -((1+2*Math.random())*scale/3);
		xSpeed = (float) ((Math.random()-0.5)*scale/3);
		// Degrees per unit of globalSpeed, in the range -1.5 to 1.5.
		rotationSpeed = (float) ((Math.random()-0.5)*3);
		drawObject = Bitmap.createScaledBitmap(object, (int)(scale*object.getWidth()), (int) (scale*object.getHeight()), true);
	}
	
	public void updateDimension(double Width, double Height) {
		mWidth = Width;
		mHeight = Height;
		object = LoadImage(resources, R.drawable.seed, (float) Width);
		Randomize();
	}
	
	public void SetAnimationSpeed(float speed) {
		// The default setting of 2 gives 2.5, which matches the field's initial value.
		this.globalSpeed = 1.25f*speed;
	}

	
	void draw(Canvas c, double time, double Wind, float offset) {
		c.save();
			yPos += ySpeed*globalSpeed;
			// The wind term oscillates with time. With Wind 0.025 it adds at most 1.25 pixels per
			// draw, to the left or right.
			xPos += xSpeed*globalSpeed + 50*Wind*Math.sin(1*globalSpeed*time);
			rotation += rotationSpeed*globalSpeed;			
			
			// The seed is reset only after it is fully above the top edge.
			if ( yPos < -drawObject.getHeight()) {
				Randomize();
			}
			// Wrap around horizontally
			if ( xPos > mWidth + drawObject.getWidth()) {
				// The seed reappears one bitmap width off the opposite edge, so it slides back
				// into view.
				xPos = -drawObject.getWidth();
			}
			if ( xPos < - drawObject.getWidth()) {
				xPos = (float) (mWidth + drawObject.getWidth());
			}
			
			matrix.reset();
			// Rotating about the bitmap's centre and then translating makes the seed spin in
			// place.
			matrix.preRotate(rotation, drawObject.getWidth()/2, drawObject.getHeight()/2);
			matrix.postTranslate(xPos + offset, yPos);

			c.drawBitmap(drawObject, matrix, paint);
		c.restore();
	}

}
