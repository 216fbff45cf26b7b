/*
 * Decodes GeneralizedTime content of the form YYYYMMDDHHMM[SS] followed by Z or a +/-HHMM offset
 * into a Date in GMT, and caches the result. Each field is read as ASCII digits at a fixed index
 * and range-checked, and then the offset is applied in a GMT calendar. Out-of-range fields or an
 * unknown zone character throw ASN1FormatException with the content as the message.
 */
package com.cg.asn1;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class GeneralizedTime extends ASN1Time {
   public static final ASN1Tag GENERALIZED_TAG = new ASN1Tag(0, false, 24);
   private Date time;

   public GeneralizedTime(ASN1InputStream2 ain) throws Asn1ParseException, IOException {
	   super(ain, GENERALIZED_TAG);
   }
   
   private GeneralizedTime(byte[] content) {
	  super(GENERALIZED_TAG, content);
   }
   
   public static GeneralizedTime fromBytes(byte[] content) {
	   return new GeneralizedTime(content);
   }

   @Override
   public final Date getEncoded() {
      if (this.time == null) {
         byte[] content = this.getContent();
         int hiDig = Character.digit((char)content[0], 10);
         int loDig = Character.digit((char)content[1], 10);
         int year = hiDig * 1000 + loDig * 100 + Character.digit((char)content[2], 10) * 10 + Character.digit((char)content[3], 10);
         int month = Character.digit((char)content[4], 10) * 10 + Character.digit((char)content[5], 10);
         int day = Character.digit((char)content[6], 10) * 10 + Character.digit((char)content[7], 10);
         int hour = Character.digit((char)content[8], 10) * 10 + Character.digit((char)content[9], 10);
         int minute = Character.digit((char)content[10], 10) * 10 + Character.digit((char)content[11], 10);
         int second;
         int tzOffset;
         // Fifteen bytes means YYYYMMDDHHMMSSZ, and nineteen means seconds plus a +HHMM or -HHMM
         // offset. Any other length is read as having no seconds, with the zone character at index
         // 12.
         if (content.length != 15 && content.length != 19) {
            second = 0;
            tzOffset = 12;
         } else {
            second = Character.digit((char)content[12], 10) * 10 + Character.digit((char)content[13], 10);
            tzOffset = 14;
         }

         // Any field out of range throws, for example month 13 or hour 24.
         if (month > 0 && month <= 12 && day > 0 && day <= 31 && hour < 24 && minute < 60 && second < 60) {
            int tzHour = 0;
            int tzMinute = 0;
            char tzChar = (char)content[tzOffset];
            switch(tzChar) {
            case '+':
            case '-':
                tzHour = Character.digit((char)content[tzOffset + 1], 10) * 10 + Character.digit((char)content[tzOffset + 2], 10);
                tzMinute = Character.digit((char)content[tzOffset + 3], 10) * 10 + Character.digit((char)content[tzOffset + 4], 10);
                // The offset may be at most 12 hours and 59 minutes.
                if (tzHour > 12 || tzMinute >= 60) {
                   throw new ASN1FormatException(new String(content));
                }

                // a positive offset is subtracted to get GMT
                if (content[tzOffset] == '+') {
                   tzMinute = -tzMinute;
                   tzHour = -tzHour;
                }
                break;
             case 'Z':
                break;
             default:
                throw new ASN1FormatException(new String(content));
            }

            // Adding the negated offset turns local time into GMT; for example, 10:30 with +0130
            // becomes 09:00.
            Calendar calendar = Calendar.getInstance(ASN1Time.GMT);
            calendar.set(year, month - 1, day, hour, minute, second);
            // Setting the era to AD keeps the four-digit year from being read as BC.
            calendar.set(Calendar.ERA, GregorianCalendar.AD);
            calendar.add(Calendar.HOUR, tzHour);
            calendar.add(Calendar.MINUTE, tzMinute);
            // Calendar.getInstance starts from the current moment, so milliseconds are cleared.
            // Otherwise they would carry over and two decodes of the same text would not be equal.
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
      return GENERALIZED_TAG;
   }
}
