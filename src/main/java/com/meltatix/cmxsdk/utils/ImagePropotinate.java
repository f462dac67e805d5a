/*
 * Converts a screen tap into floor-map image coordinates. The floor image is first fitted inside a
 * 1920 by 1080 box. That box is then fitted inside the screen area, centred vertically with equal
 * bands above and below, and the tap is undone through both scalings. Each call overwrites the
 * static fields, and the three public ones keep this call's factors and band height.
 */
package com.meltatix.cmxsdk.utils;

import com.meltatix.cmxsdk.floormap.FloorMapService;
import com.meltatix.cmxsdk.floormap.FloorView;

public class ImagePropotinate {

	public static float fblack;
	public static float compressedFactor;
	public static float screenfactor;

	private static float screenX;
	private static float screenY;
	private static float mobileX;
	private static float mobileY;
	private static float clickPointX;
	private static float clickPointY;
	private static float displayX;
	private static float displayY;

	public static Float[] mobileFactor (float tapPointX, float tapPointY){

		Logger.debug("**ImagePropotinate", "tapPointX: "+tapPointX);
		Logger.debug("**ImagePropotinate", "tapPointY: "+tapPointY);

		// Taking the larger ratio scales both sides by one factor so neither exceeds the box; a
		// 3840 by 1080 floor gives 2 and 1, so it becomes 1920 by 540.
		float xFact = Float.valueOf(FloorMapService.floorWidth)/1920;
		float yFact = Float.valueOf(FloorMapService.floorHeight)/1080;

		Logger.debug("**ImagePropotinate", "xFact: "+xFact);
		Logger.debug("**ImagePropotinate", "yFact: "+yFact);

		if(xFact > yFact){
			compressedFactor = xFact;
		}
		else{
			compressedFactor = yFact;
		}

		Logger.debug("**ImagePropotinate", "compressedFactor: "+compressedFactor);

		mobileX = Float.valueOf(FloorMapService.floorWidth)/compressedFactor;
		mobileY = Float.valueOf(FloorMapService.floorHeight)/compressedFactor;

		Logger.debug("**ImagePropotinate", "mobileX: "+mobileX);
		Logger.debug("**ImagePropotinate", "mobileY: "+mobileY);

		screenX = FloorView.resolutionwidth;
		screenY = FloorView.resolutionHeight-120;

		float xFactScreen = mobileX/screenX;
		float yFactScreen = mobileY/screenY;

		Logger.debug("**ImagePropotinate", "screenX: "+screenX);
		Logger.debug("**ImagePropotinate", "screenY: "+screenY);

		if(xFactScreen>yFactScreen){
			screenfactor = xFactScreen;
		}
		else{
			screenfactor = yFactScreen;
		}

		Logger.debug("**ImagePropotinate", "screenfactor: "+screenfactor);

		displayX = mobileX/screenfactor;
		displayY = mobileY/screenfactor;

		Logger.debug("**ImagePropotinate", "displayX: "+displayX);
		Logger.debug("**ImagePropotinate", "displayY: "+displayY);

		// With a 1080 by 1920 screen (1800 after the subtraction) and that 1920 by 540 image,
		// screenfactor is 1920/1080, about 1.78. The image then shows at 1080 by 303.75 and each
		// band is 748.125.
		fblack = (screenY - displayY)/2;

		Logger.debug("**ImagePropotinate", "fblack: "+fblack);

		clickPointX = tapPointX*screenfactor*compressedFactor;
		// The band height is removed before scaling back; in that example a tap at (540, 900)
		// gives (1920, 540).
		clickPointY = ((tapPointY-fblack)*screenfactor)*compressedFactor;

		// The outcome of this test is only logged; the coordinates are returned either way.
		if(clickPointY>=fblack && clickPointY<=(fblack+displayY)){
			Logger.debug("**ImagePropotinate", "***Valid click***");
		}
		else{
			Logger.debug("**ImagePropotinate", "***Not a valid click***");
		}

		Logger.debug("**ImagePropotinate", "***final coordinateX***"+clickPointX);
		Logger.debug("**ImagePropotinate", "***final coordinateY***"+clickPointY);

		Float[] coordinates = new Float[2];
		coordinates[0] = clickPointX;
		coordinates[1] = clickPointY;

		return coordinates;
	}
}
