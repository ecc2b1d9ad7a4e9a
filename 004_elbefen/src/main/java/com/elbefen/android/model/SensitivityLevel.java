/*
 * Holds one named level made of a name and two doubles, sensitivity and alpha, and moves it
 * through an Android Parcel, an XmlSerializer and an XmlPullParser. The Parcel constructor and
 * writeToParcel share a fixed field order of name, sensitivity, alpha. writeToXml emits one level
 * element with three child elements. readListFromXml walks an enclosing element and hands each
 * level start tag to readFromXml, which fills a fresh instance until the level's end tag. Equality
 * combines the name with an exact comparison of both doubles.
 */
package com.elbefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SensitivityLevel implements Parcelable {
	
	private String mName;
	
	/**
	 * Compared exactly with Double.compare in equalSensitivityLevel, so a value read back from XML
	 * must parse to the very same double.
	 */
	private double mSensitivity;
	
	private double mAlpha;
	
	/*******************************
	 * Constructors
	 *
	 *******************************/
	public SensitivityLevel(String name, double alpha, double sensitivity)
	{
		// The arguments come as alpha then sensitivity, the reverse of the field and Parcel order,
		// so new SensitivityLevel("Low", 0.5, 2.0) stores alpha 0.5 and sensitivity 2.0.
		mName = name;
		mSensitivity = sensitivity;
		mAlpha = alpha;
	}
	
	public SensitivityLevel(Parcel in)
	{
		// Reads in the order writeToParcel wrote: string, sensitivity, alpha; reading the two
		// doubles in another order would silently swap them.
		mName = in.readString();
		mSensitivity = in.readDouble();
		mAlpha = in.readDouble();
	}
	
	/**
	 * Leaves the name null and both doubles 0.0; readFromXml relies on this and sets only the
	 * fields whose tags it finds.
	 */
	public SensitivityLevel() {
	}
	public String getName() {
		return mName;
	}
	
	public void setName(String name) 
	{
		this.mName = name;
	}
	public double getSensitivity() {
		return mSensitivity;
	}
	
	public void setSensitivity(double sensitivity) {
		this.mSensitivity = sensitivity;
	}
	public double getAlpha() {
		return mAlpha;
	}
	
	public void setAlpha(double alpha) {
		this.mAlpha = alpha;
	}
	
	
	/****************************************
	 * overrides object.equals()
	 *
	 ***************************************/
	@Override
	public boolean equals (Object object)
	{
		// Starting from identity makes an instance equal to itself whatever its fields, and keeps
		// the identity result for null or for objects of any other type.
		boolean result = super.equals(object);
		if (object instanceof SensitivityLevel)
		{
			SensitivityLevel sl = (SensitivityLevel) object;
			// Names that are both unset count as equal; equal names with different sensitivity or
			// alpha fall back to identity.
			if ((sl.mName == null ? this.mName == null : sl.mName.equals(this.mName))
					&& equalSensitivityLevel(sl.mSensitivity, sl.mAlpha))
			{
				result = true;
			}
		}
		return result;
	}

	/** equal levels have equal names, so the name's hash serves */
	@Override
	public int hashCode()
	{
		// A null name hashes to 0, which matches equals treating two null names as equal.
		return (mName == null) ? 0 : mName.hashCode();
	}

	/****************************************
	 * Compare the sensitivity and the alpha values.
	 * 
	 * object.equals will also compare the names: it is inadequate.
	 *
	 ***************************************/
	public boolean equalSensitivityLevel (double sensitivity, double alpha)
	{
		boolean result = false;
		
		// Double.compare is used instead of ==, so NaN matches NaN while 0.0 and -0.0 do not
		// match.
		int sensitivityEquality = Double.compare(this.mSensitivity, sensitivity);
		int alphaEquality = Double.compare(this.mAlpha, alpha);
		
		if ((alphaEquality == 0) && (sensitivityEquality == 0))
		{
			result = true;
		}
		
		return result;
	}
	public boolean equalSensitivityLevel(SensitivityLevel sl) {
		
		// Ignores the name, unlike equals, so two levels with different names but the same
		// sensitivity and alpha compare true here.
		return equalSensitivityLevel(sl.mSensitivity, sl.mAlpha);
		
	}
	@Override
	public String toString() {
		// Builds the string by reflection over the instance fields, so the name and both doubles
		// appear without listing them by hand.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor.
		dest.writeString(mName);
		dest.writeDouble(mSensitivity);
		dest.writeDouble(mAlpha);
		
	}
	
	/**
	 * The Android runtime looks up this static field to rebuild instances; it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<SensitivityLevel> CREATOR = new Parcelable.Creator<SensitivityLevel>() {
        @Override
        public SensitivityLevel createFromParcel(Parcel in) {
            return new SensitivityLevel(in);
        }

        @Override
        public SensitivityLevel[] newArray(int size) {
            return new SensitivityLevel[size];
        }
    };
    
	public static final Parcelable.ClassLoaderCreator<SensitivityLevel> CLASS_LOADER_CREATOR = new ClassLoaderCreator<SensitivityLevel>() {

		@Override
		public SensitivityLevel createFromParcel(Parcel source, ClassLoader loader) {
			return null;
		}

		@Override
		public SensitivityLevel[] newArray(int size) {
			return new SensitivityLevel[size];
		}

		@Override
		public SensitivityLevel createFromParcel(Parcel source) {
			return new SensitivityLevel(source);
		}
	
	};
    
/***********************************************
 * XML METHODS
 * 
 ***********************************************/
    
    
    private static final String TAG_ENTRY_MOTION_DETECT_LEVEL = "level";
    private static final String TAG_ENTRY_MOTION_DETECT_LEVEL_NAME = "name"; 
    private static final String TAG_ENTRY_MOTION_DETECT_LEVEL_SENSITIVITY = "sensitivity";
    private static final String TAG_ENTRY_MOTION_DETECT_LEVEL_ALPHA = "alpha";
    
	/****************************************
	 * Transfer the information from an object to xml 
	 *
	 ***************************************/ 
	public void writeToXml(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Produces, for example,
		// <level><name>Low</name><sensitivity>2.0</sensitivity><alpha>0.5</alpha></level> with an
		// empty namespace; the doubles are written through string concatenation so that
		// Double.parseDouble in readFromXml can read them back.
		xmlSerializer.startTag("", TAG_ENTRY_MOTION_DETECT_LEVEL);
		
			xmlSerializer.startTag("", TAG_ENTRY_MOTION_DETECT_LEVEL_NAME);
			
				xmlSerializer.text(this.getName());
				
			xmlSerializer.endTag("", TAG_ENTRY_MOTION_DETECT_LEVEL_NAME);
			
			xmlSerializer.startTag("", TAG_ENTRY_MOTION_DETECT_LEVEL_SENSITIVITY);
			
				xmlSerializer.text("" + this.getSensitivity());
			
			xmlSerializer.endTag("", TAG_ENTRY_MOTION_DETECT_LEVEL_SENSITIVITY);	
			
			xmlSerializer.startTag("", TAG_ENTRY_MOTION_DETECT_LEVEL_ALPHA);
			
				xmlSerializer.text("" + this.getAlpha());
			
			xmlSerializer.endTag("", TAG_ENTRY_MOTION_DETECT_LEVEL_ALPHA);	
			 
			
		xmlSerializer.endTag("",TAG_ENTRY_MOTION_DETECT_LEVEL);

	}
	/****************************************
	 * Transfer the information from an xml file to objects
	 *
	 ***************************************/ 	
	public static List<SensitivityLevel> readListFromXml(XmlPullParser parser, String ENCAPSULATING_TAG) throws XmlPullParserException, IOException
	{

		List<SensitivityLevel> listSensitivityLevels = new ArrayList<SensitivityLevel>();
		SensitivityLevel sensitivityLevel = null;
		
		// The parser must already sit on the enclosing start tag; if it does not, an empty list is
		// returned and nothing is consumed.
		if (!parser.getName().equalsIgnoreCase(ENCAPSULATING_TAG))
		{
			Log.i(SensitivityLevel.class.getSimpleName(), "the xml doesn't start with <" + ENCAPSULATING_TAG + ">  No " +
												SensitivityLevel.class.getSimpleName() + "was found" );
			return listSensitivityLevels;
		}	
		
		// Steps past the enclosing start tag so that the loop first sees its children.
		parser.next();
		
		int eventType = parser.getEventType();
		String name = parser.getName();
		
		// Find a level item or the closing ENCAPSULATING_TAG
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
	        switch (eventType)
	        {
	            case XmlPullParser.END_DOCUMENT:
            		Log.w(SensitivityLevel.class.getSimpleName(),"Xml file is corrupted, </" + ENCAPSULATING_TAG 
            																+ "> wasn't found");
	            	break;
	           
	            case XmlPullParser.START_TAG:
	        		if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_LEVEL))
	        		{
	        			// readFromXml consumes everything up to this level's end tag, so the
	        			// following parser.next() continues after the level.
	        			sensitivityLevel = readFromXml(parser);
	        			listSensitivityLevels.add(sensitivityLevel);
	        			sensitivityLevel = null;
	        		}
	            	
	                break;
	              
	            case XmlPullParser.END_TAG:
	        		// End tags that belong to a level are consumed inside readFromXml, so the
	        		// enclosing end tag ends the list here and leaves the parser positioned on it.
	        		if (name.equalsIgnoreCase(ENCAPSULATING_TAG))
	        		{
	        			// the list has been entirely read. We can stop reading.
	        			return listSensitivityLevels;
	        		}
	        		break;
	        }

	        eventType = parser.next();
	        name = parser.getName();

		 }
		// Reached only when the document ends before the enclosing end tag; any levels read so far
		// are still returned.
		return listSensitivityLevels;
	}
	
	
	public static SensitivityLevel readFromXml(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Same precondition as the list reader: the parser must sit on a level start tag,
		// otherwise null is returned.
		if (!parser.getName().equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_LEVEL)) 
		{
			Log.i(SensitivityLevel.class.getSimpleName(), "the xml doesn't start with <" +
							TAG_ENTRY_MOTION_DETECT_LEVEL + "> so no " +
							SensitivityLevel.class.getSimpleName() + "was found" );
			return null;
		}
		
	
		SensitivityLevel sensitivityLevel = new SensitivityLevel();

		parser.next();
		int eventType = parser.getEventType();
		String name = parser.getName();
		
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
	        switch (eventType)
	        {
	            case XmlPullParser.END_DOCUMENT:
            		Log.w(SensitivityLevel.class.getSimpleName(),"Xml file is corrupted, </" + TAG_ENTRY_MOTION_DETECT_LEVEL 
							+ "> wasn't found");
	            	
	            	break;
	           
	            case XmlPullParser.START_TAG:
	        		if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_LEVEL_NAME))
	        		{
	        			// nextText leaves the parser on the name end tag, so the following next()
	        			// moves past it; that end tag is not a level tag and does not stop the
	        			// loop.
	        			sensitivityLevel.mName  = parser.nextText();	        			
	        		}
	        		else if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_LEVEL_SENSITIVITY))
	        		{
	        			// A non-numeric value makes parseDouble throw NumberFormatException, which
	        			// leaves this method unchecked.
	        			sensitivityLevel.mSensitivity = Double.parseDouble(parser.nextText());
	        		} 
	        		else if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_LEVEL_ALPHA))
	        		{
	        			sensitivityLevel.mAlpha = Double.parseDouble(parser.nextText());
	        		}
	               
	                break;
	              
	            case XmlPullParser.END_TAG:
	        		if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_LEVEL))
	        		{
	        			// Returns with the parser left on the level end tag, where readListFromXml
	        			// continues.
	        			return sensitivityLevel;
	        		}
	        		break;
	        }

	        eventType = parser.next();
	        name = parser.getName();

		 }
		// Reached only when the document ends first; the partly filled instance keeps its defaults
		// for any tags that were never seen.
		return sensitivityLevel;
	}
	
}
