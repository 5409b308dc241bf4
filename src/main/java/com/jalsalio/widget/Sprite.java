/*
 * Animates one falling, swinging and rocking bitmap; update advances its state by one frame and
 * draw paints it there, so callers alternate the two each frame. The vertical range wraps between
 * minY and maxY.
 */
package com.jalsalio.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class Sprite  
{
	
	private static final float MAXIMUM_ROTATION = 80;
	private static final int DOWNFALL_SPEED = 1;
	private static final int SWING_AMPLITUDE = 20;
	private static final float SWING_SPEED = 0.03f;

	private int xPos;
	private int yPos;
	private Bitmap snowflake;
	private int spriteWidth;
	private int spriteHeight;
	private float rotateDegree;
	private double swingDegree;
	private int offsetX;
	
	private int minY;
	private int maxY;


	int rotateDir;

	public Sprite(Bitmap bitmap, int startX, int startY, int playgroundHeight) 
	{	
		xPos = startX;
		yPos = startY;
		// Example: playgroundHeight 800 gives (int)(-199.5) = -199 for minY and 601 for maxY, so a
		// sprite passing 601 reappears at -199.
		minY = (int) (-playgroundHeight / 4 + 0.5f);
		maxY = minY + playgroundHeight;
		offsetX = startX;

		snowflake = bitmap;
		spriteWidth = snowflake.getWidth();
		spriteHeight = snowflake.getHeight();
		
		swingDegree = Math.random()*2*Math.PI;
		rotateDegree = 0;

		if(Math.random() < 0.5f)
			rotateDir = 1;
		else
			rotateDir = -1;
	}


	//Do the calculations for the sprite
	public void update() 
	{
		//the amplitude based on the swing
		swingDegree+=SWING_SPEED;
		if(swingDegree>2*Math.PI)
			swingDegree = 0;
		
		// x swings around the starting column by up to SWING_AMPLITUDE pixels: with offsetX 100, x
		// stays between 80 and 120.
		xPos = (int)(offsetX+SWING_AMPLITUDE*Math.cos((swingDegree)));
		yPos+=DOWNFALL_SPEED;
		
		if(yPos > maxY) 
			yPos = minY;
		
		// Direction flips only after the angle passes the limit, and since it moves in steps of
		// 1.5 from 0, it peaks at 81 degrees either way.
		if(rotateDir == -1 && rotateDegree < -MAXIMUM_ROTATION)
			rotateDir = 1;
		else if(rotateDir == 1 && rotateDegree > MAXIMUM_ROTATION)
			rotateDir = -1;
		
		rotateDegree += 1.5f*rotateDir;
	}


	//Draw the sprite to the next position
	public void draw(Canvas c) 
	{
		Matrix matrix = new Matrix();

		// The bitmap is drawn twice: through a matrix that rotates it about its centre and moves
		// it to xPos, yPos, then on a canvas rotated about that same point.
		matrix.postRotate(rotateDegree, (int)(spriteWidth/2.0f + 0.5f), (int)(spriteHeight/2.0f + 0.5f));
		matrix.postTranslate(xPos, yPos);
		c.drawBitmap(snowflake, matrix, null);
		
		// save and restore keep the canvas rotation from carrying over to later draws.
		c.save();
		c.rotate(rotateDegree, xPos+(int)(spriteWidth/2.0f + 0.5f), yPos+(int)(spriteHeight/2.0f + 0.5f));
		c.drawBitmap(snowflake, xPos, yPos,null);
		c.restore();
	}

}
