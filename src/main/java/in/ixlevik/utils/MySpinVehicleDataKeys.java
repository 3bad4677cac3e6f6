/*
 * Holds named keys for vehicle data items such as speed, fuel level, tyre pressure and seat-belt
 * status. The class has no methods; it only declares public static final long constants that
 * callers read by name.
 */
package in.ixlevik.utils;

public class MySpinVehicleDataKeys {

    /**
     * Many keys, like this one at 2201960939, are larger than Integer.MAX_VALUE (2147483647). That
     * is why the fields are long and the literals carry the L suffix; putting such a value in an
     * int needs a cast, and the cast changes the value.
     */
    public static final long VEHICLE_DATA_KEY_DISPLAY_VEHICLE_SPEED = 2201960939L;
    public static final long VEHICLE_DATA_KEY_VEHICLE_SPEED_ACCURATE = 2099443710L;
    public static final long VEHICLE_DATA_KEY_DISTANCE_TO_EMPTY = 3025988756L;
    public static final long VEHICLE_DATA_KEY_FUEL_LEVEL = 3812856091L;
    public static final long VEHICLE_DATA_KEY_DISTANCE_LEFT_TO_DESTINATION = 2905673758L;
    /**
     * Smaller keys such as this one would fit an int, but every key is declared long, so any key
     * can be compared against a single long value.
     */
    public static final long VEHICLE_DATA_KEY_GEAR_LEVEL_POSITION = 49133454L;
    public static final long VEHICLE_DATA_KEY_ENGINE_SPEED_ACCURATE  = 3696623178L;
    public static final long VEHICLE_DATA_KEY_DISPLAY_ENGINE_SPEED = 2680898438L;
    public static final long VEHICLE_DATA_KEY_VEHICLE_MILAGE = 656363884L;
    public static final long VEHICLE_DATA_KEY_CURRENT_FUEL_CONSUMPTION  = 3310178937L;
    public static final long VEHICLE_DATA_KEY_ACTUAL_GEAR_POSITION  = 258945671L;
    public static final long VEHICLE_DATA_KEY_FUEL_TYPE = 3406323193L;
    public static final long VEHICLE_DATA_KEY_VERTICAL_ACCELERATION = 2863233776L;
    public static final long VEHICLE_DATA_KEY_LONGITUDINAL_ACCELERATION  = 291948929L;
    public static final long VEHICLE_DATA_KEY_LATERAL_ACCELERATION = 1072423361L;
    public static final long VEHICLE_DATA_KEY_STEERING_WHEEL_ANGLE = 1838688940L;
    public static final long VEHICLE_DATA_KEY_PARK_BRAKE_STATUS = 197648257L;
    public static final long VEHICLE_DATA_KEY_PITCH_ANGLE = 3732206196L;
    public static final long VEHICLE_DATA_KEY_ROLE_ANGLE = 1120875974L;
    public static final long VEHICLE_DATA_KEY_YAW_RATE = 2432068873L;
    public static final long VEHICLE_DATA_KEY_HEADING = 4052423355L;
    public static final long VEHICLE_DATA_KEY_WADE_INCLINE_DISPLAY = 2506049765L;
    public static final long VEHICLE_DATA_KEY_WAD_MAX_DEPTH = 4151969099L;
    public static final long VEHICLE_DATA_KEY_WIPER_STATUS = 483611491L;
    public static final long VEHICLE_DATA_KEY_PARKING_SENSORS  = 2014417060L;
    public static final long VEHICLE_DATA_KEY_TRANSFER_SHIFT_INDICATION = 831410691L;
    public static final long VEHICLE_DATA_KEY_RUNNING_STANDBY  = 3368814715L;
    public static final long VEHICLE_DATA_KEY_ROOF_POSITION_STATUS	 = 2407239283L;
    public static final long VEHICLE_DATA_KEY_TOW_BAR_LOAD	 = 1140267839L;
    public static final long VEHICLE_DATA_KEY_PEDAL_POSITION  = 3997030663L;
    public static final long VEHICLE_DATA_KEY_BRAKE_PRESSURE	 = 1036390343L;
    /**
     * The seat-belt, seat-occupation and tyre-pressure keys come in sets that differ only by the
     * suffixes FL, FR, RL, RR and, for seats, RM. Each suffix has a value of its own.
     */
    public static final long VEHICLE_DATA_KEY_SEATBELT_BUCKLE_STATUS_FL	 = 2893191853L;
    public static final long VEHICLE_DATA_KEY_SEATBELT_BUCKLE_STATUS_FR	 = 3147888503L;
    public static final long VEHICLE_DATA_KEY_SEATBELT_BUCKLE_STATUS_RL	 = 2690051621L;
    public static final long VEHICLE_DATA_KEY_SEATBELT_BUCKLE_STATUS_RR	 = 368007571L;
    public static final long VEHICLE_DATA_KEY_SEATBELT_BUCKLE_STATUS_RM	 = 326972494L;
    /**
     * IS_MOVING, IS_NIGHT and GEOLOCATION_NMEA use the small hex values 0x2, 0x3 and 0x1, unlike
     * the large decimal values of the other keys.
     */
    public static final long VEHICLE_DATA_KEY_IS_MOVING = 0x2L;
    public static final long VEHICLE_DATA_KEY_IS_NIGHT  = 0x03L;
    public static final long VEHICLE_DATA_KEY_VIN   = 437027706L;
    public static final long VEHICLE_DATA_KEY_VEHICLE_BRAND       = 3224792493L  ;
    public static final long VEHICLE_DATA_KEY_VEHICLE_TYPE	      = 2779139997L  ;
    public static final long VEHICLE_DATA_KEY_VEHICLE_ID          = 3989704929L  ;
    public static final long VEHICLE_DATA_KEY_GEOLOCATION_NMEA    = 0x01L ;      //  Geolocation in NMEA format (gps).
    public static final long VEHICLE_DATA_KEY_TYRE_PRESSURE_FL	  = 4078700541L ;
    public static final long VEHICLE_DATA_KEY_TYRE_PRESSURE_FR	  = 3360914402L ;
    public static final long VEHICLE_DATA_KEY_TYRE_PRESSURE_RL	  = 528632749L ;
    public static final long VEHICLE_DATA_KEY_TYRE_PRESSURE_RR	  = 2161508317L ;
    public static final long VEHICLE_DATA_KEY_WADE_MAX_SPEED	  = 2950727881L ;
    public static final long VEHICLE_DATA_KEY_AMBIENT_TEMP	      = 853173681L;
    public static final long VEHICLE_DATA_KEY_TRAFFICSIGN_RECOGNITION_SPEED_LIMIT	  = 1215065793L ;
    public static final long VEHICLE_DATA_KEY_SEAT_OCCUPATION_STATUS_FL	 = 1357169871L;
    public static final long VEHICLE_DATA_KEY_SEAT_OCCUPATION_STATUS_FR	 = 2196070655L;
    public static final long VEHICLE_DATA_KEY_SEAT_OCCUPATION_STATUS_RL	 = 3896901882L;
    public static final long VEHICLE_DATA_KEY_SEAT_OCCUPATION_STATUS_RR	 = 1599928823L;
    public static final long VEHICLE_DATA_KEY_SEAT_OCCUPATION_STATUS_RM	 = 1410201613L;
    public static final long VEHICLE_DATA_KEY_ENIGINE_OIL_LEVEL	         = 2859131701L ;
    public static final long VEHICLE_DATA_KEY_DAYS_TO_NEXT_MAINTENANCE	 = 1875526729L ;
    public static final long VEHICLE_DATA_KEY_DISTANCE_NEXT_MAINTANCE	 = 1933797964L ;
    public static final long VEHICLE_DATA_KEY_BLIND_SPOT_ASSISTANCE_LEFT_ALERT	= 197124744L ;
    public static final long VEHICLE_DATA_KEY_BLIND_SPOT_ASSISTANCE_RIGHT_ALERT = 1801498169L ;
    public static final long VEHICLE_DATA_KEY_YAW_RATE_CORRELATION_STATUS	= 382511424L ;
    public static final long VEHICLE_DATA_KEY_LAMPS_STATUS	                  = 40346299L;
    public static final long VEHICLE_DATA_KEY_DOOR_STATUS	                  = 3685833586L ;
    public static final long VEHICLE_DATA_KEY_PARKING_SLOT_DETECTION_SENSOR	  = 182794228L;
    public static final long VEHICLE_DATA_KEY_TYRE_STATUS	                  = 667948030L ;
    /**
     * These suffix-free seat keys are separate from the per-seat keys above and have values of
     * their own.
     */
    public static final long VEHICLE_DATA_KEY_SEAT_BELT_BUCKELD_STATUS	      = 1049269183L ;
    public static final long VEHICLE_DATA_KEY_SEAT_OCCUPATION_STATUS	      = 138638589L;
    public static final long VEHICLE_DATA_KEY_DTC_IVI	                      = 1473474142L ;
    public static final long VEHICLE_DATA_KEY_DTC_ALL	                      = 4162619749L ;
    public static final long VEHICLE_DATA_KEY_LOW_BATTERY_CHARGE_WARNING	  = 3236143375L ;
    public static final long VEHICLE_DATA_KEY_LOW_FUEL_LEVEL	              = 673299829L;
    public static final long VEHICLE_DATA_KEY_RADIO_STATON	                  = 2322590304L ;
    public static final long VEHICLE_DATA_KEY_DSC_OFF_INDICATOR	              = 1887042915L ;

    public static final long VEHICLE_DATA_KEY_AIRBAG_TRIGGER_STATUS  = 1952473801L;



}
