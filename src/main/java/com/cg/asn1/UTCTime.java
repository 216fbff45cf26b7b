/*
 * Decodes UTCTime content of the form YYMMDDHHMM[SS] followed by Z or a +/-HHMM offset into a Date
 * in GMT, and caches the result. Fields are read as ASCII digits at fixed indexes and
 * range-checked, and then the offset is applied in a GMT calendar. Bad fields or an unknown zone
 * character throw ASN1FormatException carrying the content text.
 */
package com.cg.asn1;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class UTCTime extends ASN1Time {
   public static final ASN1Tag UTC_TAG= new ASN1Tag(0, false, 23);
   private Date time;

   public UTCTime(ASN1InputStream2 ain) throws Asn1ParseException, IOException {
	  super(ain, UTC_TAG);
   }
   
   private UTCTime(byte[] content) {
	  super(UTC_TAG, content);
   }
   
   public static UTCTime fromBytes(byte[] content) {
	   return new UTCTime(content);
   }

   @Override
   public final Date getEncoded() {
      if (this.time == null) {
         byte[] content = this.getContent();
         int hi = Character.digit((char)content[0], 10) * 10 + Character.digit((char)content[1], 10);
         // Two-digit years below 50 fall in the 2000s and the rest in the 1900s, so 49 becomes
         // 2049 and 50 becomes 1950.
         int year = hi < 50?2000 + hi:1900 + hi;
         int month = Character.digit((char)content[2], 10) * 10 + Character.digit((char)content[3], 10);
         int day = Character.digit((char)content[4], 10) * 10 + Character.digit((char)content[5], 10);
         int hour = Character.digit((char)content[6], 10) * 10 + Character.digit((char)content[7], 10);
         int min = Character.digit((char)content[8], 10) * 10 + Character.digit((char)content[9], 10);
         int sec;
         int tzOffset;
         // Thirteen bytes means YYMMDDHHMMSSZ, and seventeen adds a +HHMM or -HHMM offset after
         // the seconds. Any other length is read as having no seconds, with the zone character at
         // index 10.
         if (content.length == 13 || content.length == 17) {
            sec = Character.digit((char)content[10], 10) * 10 + Character.digit((char)content[11], 10);
            tzOffset = 12;
         } else {
            sec = 0;
            tzOffset = 10;
         }

         // Any field out of range throws, for example day 0 or minute 60.
         if (month > 0 && month <= 12 && day > 0 && day <= 31 && hour < 24 && min < 60 && sec < 60) {
            int tzHour = 0;
            int tzMin = 0;
            char tzChar = (char)content[tzOffset];
            switch(tzChar) {
            case '+':
            case '-':
                tzHour = Character.digit((char)content[tzOffset + 1], 10) * 10 + Character.digit((char)content[tzOffset + 2], 10);
                tzMin = Character.digit((char)content[tzOffset + 3], 10) * 10 + Character.digit((char)content[tzOffset + 4], 10);
                if (tzHour > 12 || tzMin > 60) {
                   throw new ASN1FormatException(new String(content));
                }

                // a positive offset is subtracted to get GMT
                if (content[tzOffset] == '+') {
                   tzMin = -tzMin;
                   tzHour = -tzHour;
                }
                break;
            case 'Z':
               break;
            default:
               throw new ASN1FormatException(new String(content));
            }

            // The negated offset is added to local time to reach GMT; for example, 10:30 with
            // -0200 becomes 12:30.
            Calendar calendar = Calendar.getInstance(ASN1Time.GMT);
            calendar.set(year, month - 1, day, hour, min, sec);
            calendar.set(Calendar.ERA, GregorianCalendar.AD);
            calendar.add(Calendar.HOUR, tzHour);
            calendar.add(Calendar.MINUTE, tzMin);
            // Milliseconds are cleared because the calendar starts from the current moment.
            // Without this, equal text could give unequal Dates.
            calendar.set(Calendar.MILLISECOND, 0);
            this.time = calendar.getTime();
         } else {
            throw new ASN1FormatException(new String(content));
         }
      }

      return this.time;
   }

   @Override
   public final ASN1Tag getUniversalTag() {
      return UTC_TAG;
   }

}
