package com.elbefen.android.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbefen.android.model.SensitivityLevel;
import com.elbefen.tps.TpsFileWriter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * SessionConfigurationParameters contains all values specified by the user when configuring or customizing a session as
 * well as those related to creating and managing a session
 */
public class SessionConfigurationParameters implements Parcelable
{

    // Temperature units used for input when specifying MinimalTemperatureChange
    // ============================================================================
    public static enum TEMPERATURE_UNITS
    {
        /**
         * Ordinals are written to and read from the Parcel, so reordering or inserting values
         * changes the meaning of parcelled data.
         */
        TPS_TU_CELSIUS, TPS_TU_FAHRENHEIT
    };

    // SESSION PARAMETERS

    /**
     * Name currently used to identify the session being performed
     *
     */
    private String mName;

    /**
     * Free format description, entered by the user for the session being performed
     */
    private String mDescription;

    /**
     * Duration of the baseline period in seconds
     */
    private double mBaselineDurationInSeconds;

    /**
     * Duration of a feedback epoch duration in seconds
     */
    private double mEpochDurationInSeconds;

    /**
     * Duration of the session in epochs
     */
    private int mSessionDurationInEpochCount;

    /**
     * Sensitivity parameter of the motion detector
     */
    private double mMotionDetectorSensitivity;

    /**
     * List of the motion detector sensitivity levels
     */
    private List<SensitivityLevel> mMotionDetectLevels;

    /**
     * Alpha value for the motion detector; set from the default of 0.9 in setDefaults.
     */
    private double mMotionDetectorAlpha;

    /**
     * Refractoring period of the motion detector ( in seconds )
     */
    private double mMotionDetectorRefractoringPeriod;

    /**
     * Minimal mean HR change above which we begin to create records, ( in beats per minute )
     */
    private double mMinimalMeanHrChangeInBPM;

    /**
     * Minimal mean SC change above which we begin to create records, ( in microsiemens )
     */
    private double mMinimalMeanScChangeInMicrosiemens;

    /**
     * Minimal mean change in temperature change above which we begin to create records, ( in Celsius )
     */
    private double mMinimalMeanTempChangeInCelsius;

    /**
     * Temperature units used for input and output of user configurable minimal temperature change
     */
    private TEMPERATURE_UNITS mTemperatureUnit;

    /**
     * If true then each HR, SC and TEMP epoch statistics values are written
     */
    private boolean mWriteEpochStats;

    /**
     * Output file format; the Parcel constructor maps unknown ordinals to EFT_NONE.
     */
    private TpsFileWriter.EXPORT_FILE_TYPE mExportFileType;

    /**
     * Set the file password field
     */
    private String mPassword;

    /**
     * Set the minimum media free space
     */
    private long mMinMediaFreeSpaceInMB;

    // DEFAULT PARAMETERS - used by setDefaults

    /**
     * Name currently used to identify the session being performed
     */
    private static String DEFAULT_NAME = "DEFAULT";

    /**
     * Free format description, entered by the user for the session being performed
     */
    private static String DEFAULT_DESCRIPTION = "No description";

    /**
     * Duration of the baseline period in seconds
     */
    private static double DEFAULT_BASELINE_DURATION = 30.0;

    /**
     * Duration of a feedback epoch duration in seconds
     */
    private static double DEFAULT_EPOCH_DURATION = 15.00;

    /**
     * Duration of the session in epochs
     */
    private static int DEFAULT_SESSION_DURATION = 60;

    /**
     * Alpha parameter for the motion detector
     */
    private static double DEFAULT_MOTION_DETECT_ALPHA = 0.9;

    /**
     * Sensitivity parameter for the motion detector
     */
    private static double DEFAULT_MOTION_DETECT_SENSITIVITY = 1;

    /**
     * Refractoring period of the motion detector ( in seconds )
     */
    private static double DEFAULT_MOTION_DETECT_REFRACTORING_PERIOD = 1.5;

    /**
     * One shared default list built at class load; setDefaults assigns this same instance, so
     * every defaulted object shares it.
     */
    private static List<SensitivityLevel> DEFAULT_MOTION_DETECT_LEVELS = GET_DEFAULT_MOTION_DETECT_LEVELS();

    /**
     * Minimal mean change in HR above which we begin to create records, ( in beats per minute )
     */
    private static double DEFAULT_MIN_HR_CHANGE = 2;

    /**
     * Minimal mean change in SC above which we begin to create records, ( in microsiemens )
     */
    private static double DEFAULT_MIN_SC_CHANGE = 0.5;

    /**
     * Minimal temperature change, above which, and in the direction of which we begin to create records
     */
    private static double DEFAULT_MIN_TEMP_CHANGE = 0.5;

    /**
     * Temperature units used for input and output of the user configurable temperature change parameter
     */
    private static TEMPERATURE_UNITS DEFAULT_TEMPERATURE_UNIT = TEMPERATURE_UNITS.TPS_TU_CELSIUS;

    /**
     * Default export format is CSV.
     */
    private static TpsFileWriter.EXPORT_FILE_TYPE DEFAULT_EXPORT_FILE_TYPE = TpsFileWriter.EXPORT_FILE_TYPE.EFT_CSV;

    /**
     * Epoch statistics are written by default.
     */
    private static boolean DEFAULT_WRITE_EPOCH_STATS = true;

    /**
     * Default setting for password string
     */
    private static String DEFAULT_PASSWORD = "";

    /**
     * Default minimum media free space in MB
     */
    private static long DEFAULT_MIN_MEDIA_FREE_SPACE_MB = 10L;

    /**
     * Generate a toString for this object
     */
    @Override
    public String toString()
    {
        // Builds the string by reflection over all fields, including the password.
        return ToStringBuilder.reflectionToString( this, ToStringStyle.MULTI_LINE_STYLE );
    }

    public SessionConfigurationParameters()
    {
        // A new object always starts from the defaults, so no reference field begins as null.
        setDefaults();
    }
    public SessionConfigurationParameters( SessionConfigurationParameters original )
    {
        // Copy constructor; the copy gets all of original's values through copyFrom.
        copyFrom( original );
    }
    /**
     * Generate a toString for this object in English
     */
    public String toStringEnglish()
    {
        // SOL is empty, so lines have no prefix; changing it adds a prefix to every line.
        final String SOL = "";
        final String EOL = "\n";

        StringBuilder S = new StringBuilder();

        S.append( EOL + getName() + EOL );
        S.append( EOL + getDescription() + EOL + EOL );

        // Select the format of the output file
        S.append( SOL + "Export File Type = " + getExportFileType() + EOL );

        S.append( SOL + "Temperature Units = " );

        // Anything other than Celsius prints as Fahrenheit.
        if ( getTemperatureUnit() == TEMPERATURE_UNITS.TPS_TU_CELSIUS )
        {
            S.append( "Celsius" );
        }
        else
        {
            S.append( "Fahrenheit" );
        }
        S.append( EOL );

        S.append( SOL + "Baseline duration ( seconds ) = " + getBaselineDuration() + EOL );

        S.append( SOL + "Epoch Duration ( seconds )  = " + getEpochDuration() + EOL );

        // The label says seconds, but the value is the duration as an epoch count.
        S.append( SOL + "Session Duration ( seconds )  = " + getSessionDuration() + EOL );

        S.append( SOL + "Motion Detector Alpha Parameter = " + getMotionDetectorAlpha() + EOL );

        S.append( SOL + "Motion Detector Sensitivity = " + getMotionDetectorSensitivity() + EOL );

        S.append( SOL + "Motion Detector Refractoring Period = " + getMotionDetectorRefractoringPeriod() + EOL );

        S.append( SOL + "Min. Mean Heart Rate Change ( BPM ) = " + getMinimalMeanHrChange() + EOL );

        S.append( SOL + "Min. Mean Skin Conductance ( uS ) = " + getMinimalMeanScChange() + EOL );

        S.append( SOL + "Min. Mean Temp. Change " );

        // The minimum temperature change is stored in Celsius and converted only for display when
        // Fahrenheit is selected.
        if ( getTemperatureUnit() == TEMPERATURE_UNITS.TPS_TU_CELSIUS )
        {
            S.append( "( Celsius ) = " + getMinimalMeanTempChangeInCelsius() + EOL );
        }
        else
        {
            S.append( "( Fahrenheit ) = " + getMinimalMeanTempChangeInFahrenheit() + EOL );
        }

        S.append( SOL + "Save Epoch Statistics = " + getWriteEpochStats() + EOL );

        return S.toString();
    }

    /**
     * Our defaults
     */
    public void setDefaults()
    {
        // Every field is reset, including password and minimum free space, so this makes the
        // object equal to a freshly built one.
        mName = DEFAULT_NAME;
        mDescription = DEFAULT_DESCRIPTION;
        mExportFileType = DEFAULT_EXPORT_FILE_TYPE;

        mBaselineDurationInSeconds = DEFAULT_BASELINE_DURATION;
        mEpochDurationInSeconds = DEFAULT_EPOCH_DURATION;
        mSessionDurationInEpochCount = DEFAULT_SESSION_DURATION;

        mMotionDetectorSensitivity = DEFAULT_MOTION_DETECT_SENSITIVITY;
        // A copy, so changing the returned list in place leaves the defaults alone.
        mMotionDetectLevels = new ArrayList<SensitivityLevel>( DEFAULT_MOTION_DETECT_LEVELS );
        mMotionDetectorAlpha = DEFAULT_MOTION_DETECT_ALPHA;
        mMotionDetectorRefractoringPeriod = DEFAULT_MOTION_DETECT_REFRACTORING_PERIOD;
        mMinimalMeanHrChangeInBPM = DEFAULT_MIN_HR_CHANGE;
        mMinimalMeanScChangeInMicrosiemens = DEFAULT_MIN_SC_CHANGE;
        mMinimalMeanTempChangeInCelsius = DEFAULT_MIN_TEMP_CHANGE;

        mTemperatureUnit = DEFAULT_TEMPERATURE_UNIT;
        mWriteEpochStats = DEFAULT_WRITE_EPOCH_STATS;
        mPassword = DEFAULT_PASSWORD;
        mMinMediaFreeSpaceInMB = DEFAULT_MIN_MEDIA_FREE_SPACE_MB;
    }
    /**
     * Gets a List of SensitivityLevels for a selection of 3 sensitivity levels ( Low, Medium and High ) with
     * sensitivity values 0.2, 0.4456 and 0.7 and a fixed alpha value of 0.9.
     */
    private static List<SensitivityLevel> GET_DEFAULT_MOTION_DETECT_LEVELS()
    {
        // Order is Low, Medium, High with rising sensitivity and the same alpha of 0.9.
        List<SensitivityLevel> list = new ArrayList<SensitivityLevel>( 3 );

        list.add( new SensitivityLevel( "Low", 0.9, 0.2 ) );
        list.add( new SensitivityLevel( "Medium", 0.9, 0.4456 ) );
        list.add( new SensitivityLevel( "High", 0.9, 0.7 ) );

        return list;
    }

    /**
     * Copies contents of supplied SessionConfigurationParameters into this object
     *
     * @param srcObject
     */
    public void copyFrom( SessionConfigurationParameters srcObject )
    {
        // Strings and enums are immutable, so sharing these references is enough.
        mName = srcObject.mName;
        mDescription = srcObject.mDescription;
        mExportFileType = srcObject.mExportFileType;

        mBaselineDurationInSeconds = srcObject.mBaselineDurationInSeconds;
        mEpochDurationInSeconds = srcObject.mEpochDurationInSeconds;
        mSessionDurationInEpochCount = srcObject.mSessionDurationInEpochCount;

        mMotionDetectorSensitivity = srcObject.mMotionDetectorSensitivity;

        // An empty source list gives this object its own new empty list rather than sharing the
        // source's.
        if ( srcObject.mMotionDetectLevels.isEmpty() )
        {
            mMotionDetectLevels = new ArrayList<SensitivityLevel>();
        }
        else
        {
            // A list of its own, holding the same elements.
            mMotionDetectLevels = new ArrayList<SensitivityLevel>( srcObject.mMotionDetectLevels );
        }
        mMotionDetectorAlpha = srcObject.mMotionDetectorAlpha;
        mMotionDetectorRefractoringPeriod = srcObject.mMotionDetectorRefractoringPeriod;
        mMinimalMeanHrChangeInBPM = srcObject.mMinimalMeanHrChangeInBPM;
        mMinimalMeanScChangeInMicrosiemens = srcObject.mMinimalMeanScChangeInMicrosiemens;
        mMinimalMeanTempChangeInCelsius = srcObject.mMinimalMeanTempChangeInCelsius;

        mTemperatureUnit = srcObject.mTemperatureUnit;
        mWriteEpochStats = srcObject.mWriteEpochStats;

        mPassword = srcObject.mPassword;
        mMinMediaFreeSpaceInMB = srcObject.mMinMediaFreeSpaceInMB;
    }
    /**
     * Checks whether the supplied SessionConfigurationParameters holds the same values as this object
     *
     * @param srcObject
     */
    public boolean isSameAs( SessionConfigurationParameters srcObject )
    {

        // Strings compare with equals; these throw if this object's name, description or password
        // is null.
        if ( !mName.equals( srcObject.mName) )
        {
            return false;
        }
        if ( !mDescription.equals( srcObject.mDescription ) )
        {
            return false;
        }
        // Enums are compared by identity, which is correct for enum constants.
        if ( mExportFileType != srcObject.mExportFileType )
        {
            return false;
        }

        // Doubles are compared exactly, so values that differ only by rounding, such as a
        // Fahrenheit round trip, count as different.
        if ( mBaselineDurationInSeconds != srcObject.mBaselineDurationInSeconds )
        {
            return false;
        }
        if ( mEpochDurationInSeconds != srcObject.mEpochDurationInSeconds )
        {
            return false;
        }
        if ( mSessionDurationInEpochCount != srcObject.mSessionDurationInEpochCount )
        {
            return false;
        }
        if ( mMotionDetectorSensitivity != srcObject.mMotionDetectorSensitivity )
        {
            return false;
        }
        if ( mMotionDetectorAlpha != srcObject.mMotionDetectorAlpha )
        {
            return false;
        }
        if ( mMotionDetectorRefractoringPeriod != srcObject.mMotionDetectorRefractoringPeriod )
        {
            return false;
        }
        // List equality depends on SensitivityLevel.equals and on element order.
        if ( !mMotionDetectLevels.equals( srcObject.mMotionDetectLevels ) )
        {
            return false;
        }
        if ( mMinimalMeanHrChangeInBPM != srcObject.mMinimalMeanHrChangeInBPM )
        {
            return false;
        }
        if ( mMinimalMeanScChangeInMicrosiemens != srcObject.mMinimalMeanScChangeInMicrosiemens )
        {
            return false;
        }
        if ( mMinimalMeanTempChangeInCelsius != srcObject.mMinimalMeanTempChangeInCelsius )
        {
            return false;
        }
        if ( mTemperatureUnit != srcObject.mTemperatureUnit )
        {
            return false;
        }
        if ( mWriteEpochStats != srcObject.mWriteEpochStats )
        {
            return false;
        }
        if ( !mPassword.equals( srcObject.mPassword ) )
        {
            return false;
        }
        if ( mMinMediaFreeSpaceInMB != srcObject.mMinMediaFreeSpaceInMB )
        {
            return false;
        }
        return true;
    }
    // Getters and setters
    // ==============================

    public String getName()
    {
        return mName;
    }

    /**
     * Sets the name
     *
     * @param newVal - The name
     */
    public void setName( String newVal )
    {
        mName = newVal;
    }

    public String getDescription()
    {
        return mDescription;
    }

    /**
     * Sets the description
     *
     * @param newVal - The description
     */
    public void setDescription( String newVal )
    {
        mDescription = newVal;
    }

    public TpsFileWriter.EXPORT_FILE_TYPE getExportFileType()
    {
        return mExportFileType;
    }

    /**
     * Sets the export file type
     *
     * @param newVal - The export file type
     */
    public void setExportFileType( TpsFileWriter.EXPORT_FILE_TYPE newVal )
    {
        mExportFileType = newVal;
    }

    public TEMPERATURE_UNITS getTemperatureUnit()
    {
        return mTemperatureUnit;
    }

    /**
     * Sets the temperature units ( either Celsius or Fahrenheit )
     *
     * @param newVal - The temperature units
     */
    public void setTemperatureUnit( TEMPERATURE_UNITS newVal )
    {
        mTemperatureUnit = newVal;
    }

    public double getBaselineDuration()
    {
        return mBaselineDurationInSeconds;
    }

    /**
     * Returns the baseline duration ( in milliseconds )
     *
     * @return The baseline duration
     */
    public long getBaselineDurationMs()
    {
        // Cast truncates toward zero: 30.0 s gives 30000 ms and 0.0005 s gives 0.
        return ( long )( mBaselineDurationInSeconds * 1000.0 );
    }

    /**
     * Sets baseline duration
     *
     * @param newVal - The baseline duration
     */
    public void setBaselineDuration( double newVal )
    {
        mBaselineDurationInSeconds = newVal;
    }

    public double getEpochDuration()
    {
        return mEpochDurationInSeconds;
    }

    /**
     * Sets the Epoch duration
     *
     * @param newVal - The epoch duration
     */
    public void setEpochDuration( double newVal )
    {
        mEpochDurationInSeconds = newVal;
    }

    public int getSessionDuration()
    {
        return mSessionDurationInEpochCount;
    }

    /**
     * Returns the main session duration ( in milliseconds )
     *
     * @return The session main duration
     */
    public long getSessionMainDurationMs()
    {
        // Epoch count times epoch length: 60 epochs * 15000 ms = 900000 ms with the defaults.
        return ( long )( mSessionDurationInEpochCount * ( mEpochDurationInSeconds * 1000.0 ) );
    }

    /**
     * Returns the full session duration in mSecs
     *
     * @return complete session duration
     */
    public long getSessionFullDurationMs()
    {
        // The baseline, then the epochs: 930000 ms with the defaults.
        return getBaselineDurationMs() + getSessionMainDurationMs();

    }

    /**
     * Sets the session duration
     *
     * @param newVal - The session duration
     */
    public void setSessionDuration( int newVal )
    {
        mSessionDurationInEpochCount = newVal;
    }

    public double getMotionDetectorAlpha()
    {
        return mMotionDetectorAlpha;
    }

    /**
     * Sets the motion detector alpha
     *
     * @param newVal - The motion detector alpha
     */
    public void setMotionDetectorAlpha( double newVal )
    {
        mMotionDetectorAlpha = newVal;
    }

    public double getMotionDetectorSensitivity()
    {
        return mMotionDetectorSensitivity;
    }

    /**
     * Sets the motion detector sensitivity
     *
     * @param newVal - The motion detector value
     */
    public void setMotionDetectorSensitivity( double newVal )
    {
        mMotionDetectorSensitivity = newVal;
    }

    public double getMotionDetectorRefractoringPeriod()
    {
        return mMotionDetectorRefractoringPeriod;
    }

    /**
     * Sets the motion detector refractoring period
     *
     * @param newVal - The refractoring period
     */
    public void setMotionDetectorRefractoringPeriod( double newVal )
    {
        mMotionDetectorRefractoringPeriod = newVal;
    }
    /**
     * Get the list of motion detect sensitivity levels
     *
     * @return List of SensitivityLevel
     */
    public List<SensitivityLevel> getMotionDetectLevels()
    {
        return mMotionDetectLevels;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show here.
     */
    public void setMotionDetectLevels( List<SensitivityLevel> newVal )
    {
        this.mMotionDetectLevels = newVal;
    }

    public double getMinimalMeanHrChange()
    {
        return mMinimalMeanHrChangeInBPM;
    }

    /**
     * Sets the minimal mean change in HR
     *
     * @param newVal - The minimal mean change in HR
     */
    public void setMinimalMeanHrChange( double newVal )
    {
        mMinimalMeanHrChangeInBPM = newVal;
    }

    public double getMinimalMeanScChange()
    {
        return mMinimalMeanScChangeInMicrosiemens;
    }

    /**
     * Sets the minimal mean change in SC
     *
     * @param newVal - The minimal mean change
     */
    public void setMinimalMeanScChange( double newVal )
    {
        mMinimalMeanScChangeInMicrosiemens = newVal;
    }

    public double getMinimalMeanTempChangeInCelsius()
    {
        return mMinimalMeanTempChangeInCelsius;
    }

    /**
     * Sets the minimal mean temperature change in Celsius
     *
     * @param newVal - the minimal mean temperature change
     */
    public void setMinimalMeanTempChangeInCelsius( double newVal )
    {
        mMinimalMeanTempChangeInCelsius = newVal;
    }

    public double getMinimalMeanTempChangeInFahrenheit()
    {
        // Scales a temperature difference only, with no 32 degree offset, since this is a change
        // and not an absolute reading: 0.5 C gives 0.9 F.
        return mMinimalMeanTempChangeInCelsius * 9.0 / 5.0;
    }

    /**
     * Sets the minimal mean temperature change in Fahrenheit
     *
     * @param newVal - the minimal mean temperature change
     */
    public void setMinimalMeanTempChangeInFahrenheit( double newVal )
    {
        // Inverse of the getter: 0.9 F becomes 0.5 C, up to floating point rounding.
        mMinimalMeanTempChangeInCelsius = newVal * 5.0 / 9.0;
    }

    public boolean getWriteEpochStats()
    {
        return mWriteEpochStats;
    }

    /**
     * Set flag to save / write epoch statistics
     *
     * @param newVal - Boolean to determine state of flag
     */
    public void setWriteEpochStats( boolean newVal )
    {
        mWriteEpochStats = newVal;
    }

    /**
     * Returns the password
     *
     * @return A string containing the password
     */
    public String getPassword()
    {
        return mPassword;
    }

    /**
     * Is there a password ?
     *
     * @return True if a password has been set
     */
    public boolean isPassword()
    {
        // Null and empty both mean no password.
        if ( mPassword == null )
        {
            return false;
        }
        if ( mPassword.length() == 0 )
        {
            return false;
        }
        return true;
    }

    /**
     * Sets the password string
     *
     * @param newVal - Password string
     */
    public void setPassword( String newVal )
    {
        mPassword = newVal;
    }

    public long getMinMediaFreeSpace()
    {
        return mMinMediaFreeSpaceInMB;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        // Field order here must exactly match the reads in the Parcel constructor; adding or
        // moving a field in one place without the other shifts every value after it.
        out.writeString( mName );
        out.writeString( mDescription );
        out.writeDouble( mBaselineDurationInSeconds );
        out.writeDouble( mEpochDurationInSeconds );
        out.writeInt( mSessionDurationInEpochCount );
        out.writeDouble( mMotionDetectorSensitivity );
        out.writeDouble( mMotionDetectorAlpha );
        out.writeDouble( mMotionDetectorRefractoringPeriod );

        // the level count precedes the levels themselves
        out.writeInt( mMotionDetectLevels.size() );

        // Each level writes itself, and the Parcel constructor reads the same count through
        // SensitivityLevel.CREATOR.
        for( SensitivityLevel level : mMotionDetectLevels )
        {
            level.writeToParcel( out, flags );
        }
        out.writeDouble( mMinimalMeanHrChangeInBPM );
        out.writeDouble( mMinimalMeanScChangeInMicrosiemens );
        out.writeDouble( mMinimalMeanTempChangeInCelsius );
        // Enums go as ordinals; a null unit or file type throws here.
        out.writeInt( mTemperatureUnit.ordinal() );
        out.writeInt( mExportFileType.ordinal() );
        // The boolean is written as an int, with 1 for true and 0 for false.
        out.writeInt( mWriteEpochStats ? 1 : 0 );
        out.writeString( mPassword );
        out.writeLong( mMinMediaFreeSpaceInMB );
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#CREATOR
     */
    public static final Parcelable.Creator<SessionConfigurationParameters> CREATOR = new Parcelable.Creator<SessionConfigurationParameters>()
                                                                                    {
        @Override
        public SessionConfigurationParameters createFromParcel( Parcel in )
        {
            // Delegates to the private Parcel constructor.
            return new SessionConfigurationParameters( in );
        }

        @Override
        public SessionConfigurationParameters[] newArray( int size )
        {
            return new SessionConfigurationParameters[size];
        }
                                                                                    };

    /**
     * Parcel constructor, used by CREATOR.createFromParcel
     *
     * @param in
     */
    private SessionConfigurationParameters( Parcel in )
    {
        mName = in.readString();
        mDescription = in.readString();
        mBaselineDurationInSeconds = in.readDouble();
        mEpochDurationInSeconds = in.readDouble();
        mSessionDurationInEpochCount = in.readInt();
        mMotionDetectorSensitivity = in.readDouble();
        mMotionDetectorAlpha = in.readDouble();
        mMotionDetectorRefractoringPeriod = in.readDouble();
        // The count written before the levels tells how many levels to read back.
        int size = in.readInt();
        this.mMotionDetectLevels = new ArrayList<SensitivityLevel>( size );
        for( int i = 0; i < size; ++i )
        {
            mMotionDetectLevels.add( SensitivityLevel.CREATOR.createFromParcel( in ) );
        }

        mMinimalMeanHrChangeInBPM = in.readDouble();
        mMinimalMeanScChangeInMicrosiemens = in.readDouble();
        mMinimalMeanTempChangeInCelsius = in.readDouble();

        int intVal = in.readInt(); // read the enum value
        // An unknown ordinal matches neither branch, which leaves the unit null, because this
        // constructor does not call setDefaults.
        if( intVal == TEMPERATURE_UNITS.TPS_TU_CELSIUS.ordinal() )
        {
            mTemperatureUnit = TEMPERATURE_UNITS.TPS_TU_CELSIUS;
        }
        else if( intVal == TEMPERATURE_UNITS.TPS_TU_FAHRENHEIT.ordinal() )
        {
            mTemperatureUnit = TEMPERATURE_UNITS.TPS_TU_FAHRENHEIT;
        }

        intVal = in.readInt(); // read the enum value
        if( intVal == TpsFileWriter.EXPORT_FILE_TYPE.EFT_CSV.ordinal() )
        {
            mExportFileType = TpsFileWriter.EXPORT_FILE_TYPE.EFT_CSV;
        }
        else if( intVal == TpsFileWriter.EXPORT_FILE_TYPE.EFT_SSF.ordinal() )
        {
            mExportFileType = TpsFileWriter.EXPORT_FILE_TYPE.EFT_SSF;
        }
        else
        {
            // Any ordinal other than CSV or SSF becomes EFT_NONE.
            mExportFileType = TpsFileWriter.EXPORT_FILE_TYPE.EFT_NONE;
        }
        int boolVal = in.readInt();
        // Any non-zero value reads as true.
        mWriteEpochStats = ( boolVal != 0 );
        mPassword = in.readString();
        mMinMediaFreeSpaceInMB = in.readLong();
    }

}
