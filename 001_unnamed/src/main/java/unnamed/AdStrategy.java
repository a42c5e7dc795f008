/*
 * Holds a record of eleven optional strings and one long timeout and moves it to and from a Thrift
 * protocol stream. read loops over incoming fields until the STOP marker, storing each one whose
 * id and type match a known field and skipping every other, then calls validate. write calls
 * validate, emits each non-null string, always emits the timeout, and ends with the stop marker.
 * deepEquals, reached through equals, compares field by field, and hashCode is constant so equal
 * instances always hash alike. Apart from setIssetBit the class has no setters, so values enter
 * only through read.
 */
package unnamed;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Every string field is null until read assigns it; the timeout is the only field write sends
 * every time, so data produced by write and read back always has field 100 present.
 */
public class AdStrategy implements PackageData
{
   /**
    * Passed to writeStructBegin in write; read does not use it.
    */
   private static final TStruct STRUCT_DESC = new TStruct("");
   /**
    * Each descriptor pairs a wire id with a type, and write uses the one whose id matches the
    * field it emits; these ids must stay equal to the case labels in read, or written data is
    * skipped when read back.
    */
   private static final TField FIELD_1_DESC = new TField("", TType.STRING, (short) 1);
   private static final TField FIELD_2_DESC = new TField("", TType.STRING, (short) 2);
   private static final TField FIELD_3_DESC = new TField("", TType.STRING, (short) 3);
   private static final TField FIELD_4_DESC = new TField("", TType.STRING, (short) 4);
   private static final TField FIELD_11_DESC = new TField("", TType.STRING, (short) 11);
   private static final TField FIELD_12_DESC = new TField("", TType.STRING, (short) 12);
   private static final TField FIELD_13_DESC = new TField("", TType.STRING, (short) 13);
   private static final TField FIELD_14_DESC = new TField("", TType.STRING, (short) 14);
   private static final TField FIELD_20_DESC = new TField("", TType.STRING, (short) 20);
   private static final TField FIELD_30_DESC = new TField("", TType.STRING, (short) 30);
   private static final TField FIELD_40_DESC = new TField("", TType.STRING, (short) 40);
   /**
    * This is the only i64 descriptor; every other one is STRING.
    */
   private static final TField FIELD_100_DESC = new TField("", TType.I64, (short) 100);
   
   
   /**
    * Each textN holds the string carried under Thrift field id N; null means absent, so write
    * omits it, isTextNSet reports false, and deepEquals treats two nulls as equal.
    */
   private String text1;
   private String text2;
   private String text3;
   private String text4;
   private String text11;
   private String text12;
   private String text13;
   private String text14;
   private String text20;
   private String text30;
   private String text40;
   /**
    * The ad timeout. Stays -1 unless read finds field 100 with type I64. UpdateManager keeps this
    * struct in preferences as JSON under the field names, so this one keeps its stored name.
    */
   private long timestamp = -1L;
   
   /**
    * Presence flag for the timeout, indexed by __TIMEOUT_ISSET_ID; only setIssetBit writes it.
    */
   private boolean[] issetBits = new boolean[1];
   
   private static final int __TIMEOUT_ISSET_ID = 0;
   
   /**
    * Callers get -1 both when field 100 never arrived and when a peer sent -1, since write emits
    * -1 for a timeout that was never read.
    */
   public long getTimeout()
   {
	   return this.timestamp;
   }
   
   
   public String getText1()
   {
      return this.text1;
   }

   
   /* Verify the package data */
   public void validate()
   {
      // No checks are made, so read and write accept any mix of present and absent fields.
      return;
   }

   
   /* Read data from the ThriftProtocol */
   @Override
   public void read(TProtocol protocol)
         throws TException
   {
      // readStructBegin must come before the first readFieldBegin, and readStructEnd closes the
      // struct after the loop; the two bracket the whole struct.
      protocol.readStructBegin();
      // Fields may arrive in any order and more than once; each is dispatched on its id, and a
      // repeated id overwrites the earlier value.
      while (true)
      {
         TField field = protocol.readFieldBegin();
         // Type STOP marks the end of the fields, matching writeFieldStop in write; this check is
         // the loop's only exit.
         if (field.type == TType.STOP)
         {
            break;
         }
         // Unknown ids fall to default and are skipped whole, so data carrying extra fields still
         // reads; for example, field 5 holding a string is consumed and dropped.
         switch (field.id)
         {
            case 1:
               // A known id with the wrong type is skipped rather than read, leaving the field as
               // it was; a field 1 sent as I32 leaves text1 null.
               if (field.type == TType.STRING)
               {
                  this.text1 = protocol.readString();
               }
               else
               {
                  // TProtocolUtil.skip consumes a whole value of the given type, nested containers
                  // and structs included, so the next readFieldBegin starts at a field header.
                  TProtocolUtil.skip(protocol, field.type);
               }
               break;
            case 2:
               if (field.type == TType.STRING)
               {
                  this.text2 = protocol.readString();
               }
               else
               {
                  TProtocolUtil.skip(protocol, field.type);
               }
               break;
            case 3:
               if (field.type == TType.STRING)
               {
                  this.text3 = protocol.readString();
               }
               else
               {
                  TProtocolUtil.skip(protocol, field.type);
               }
               break;
            case 4:
               if (field.type == TType.STRING)
               {
                  this.text4 = protocol.readString();
               }
               else
               {
                  TProtocolUtil.skip(protocol, field.type);
               }
               break;
            case 11:
               if (field.type == TType.STRING)
               {
                  this.text11 = protocol.readString();
               }
               else
               {
                  TProtocolUtil.skip(protocol, field.type);
               }
               break;
            case 12:
                if (field.type == TType.STRING)
                {
                   this.text12 = protocol.readString();
                }
                else
                {
                   TProtocolUtil.skip(protocol, field.type);
                }
                break;
            case 13:
                if (field.type == TType.STRING)
                {
                   this.text13 = protocol.readString();
                }
                else
                {
                   TProtocolUtil.skip(protocol, field.type);
                }
                break;
            case 14:
                if (field.type == TType.STRING)
                {
                   this.text14 = protocol.readString();
                }
                else
                {
                   TProtocolUtil.skip(protocol, field.type);
                }
                break;
            case 20:
                if (field.type == TType.STRING)
                {
                   this.text20 = protocol.readString();
                }
                else
                {
                   TProtocolUtil.skip(protocol, field.type);
                }
                break;
            case 30:
                if (field.type == TType.STRING)
                {
                   this.text30 = protocol.readString();
                }
                else
                {
                   TProtocolUtil.skip(protocol, field.type);
                }
                break;
            case 40:
                if (field.type == TType.STRING)
                {
                   this.text40 = protocol.readString();
                }
                else
                {
                   TProtocolUtil.skip(protocol, field.type);
                }
                break;
            case 100:
                if (field.type == TType.I64)
                {
                    this.timestamp = protocol.readI64();
                    // Marks the timeout as received; nothing in read clears the flag, so it stays
                    // true across later reads that lack field 100.
                    setIssetBit(true);
                }
                else
              {
                 TProtocolUtil.skip(protocol, field.type);
              }
              break;    
            default:
               TProtocolUtil.skip(protocol, field.type);
               break;
         }
         // readFieldEnd runs after every non-STOP field, skipped ones included, keeping begin and
         // end calls paired.
         protocol.readFieldEnd();
      }
      protocol.readStructEnd();

      // validate runs only after the struct is fully consumed, so any check added there sees every
      // field that was read.
      validate();
   }

   /**
    * Writes the single presence slot; the array has one entry, so __TIMEOUT_ISSET_ID must stay 0.
    */
   public void setIssetBit(boolean val)
   {
   	issetBits[__TIMEOUT_ISSET_ID] = val;
   }
   
   /* Returns true if field text1 is set (has been asigned a value) and false otherwise */
   public boolean isText1Set()
   {
      return text1 != null;
   }

   
   /**
    * Returns false for null; otherwise compares the eleven strings in field-id order and then the
    * timeout, stopping at the first difference. The presence flag is not compared, so two
    * instances match on field values alone.
    */
   public boolean deepEquals(AdStrategy other)
   {
      if (other == null)
      {
         return false;
      }

      boolean this_present_text1 = isText1Set();
      boolean other_present_text1 = other.isText1Set();
      // Presence must match before values are compared: with this.text1 null and other.text1 "x",
      // the OR is true and the AND false, so the method returns false without calling equals on
      // null.
      if (this_present_text1 || other_present_text1)
      {
         if (!(this_present_text1 && other_present_text1))
         {
            return false;
         }
         if (!this.text1.equals(other.text1))
         {
            return false;
         }
      }
      
      boolean this_present_text2 = isText2Set();
      boolean other_present_text2 = other.isText2Set();
      if (this_present_text2 || other_present_text2)
      {
         if (!(this_present_text2 && other_present_text2))
         {
            return false;
         }
         if (!this.text2.equals(other.text2))
         {
            return false;
         }
      }
      
      boolean this_present_text3 = isText3Set();
      boolean other_present_text3 = other.isText3Set();
      if (this_present_text3 || other_present_text3)
      {
         if (!(this_present_text3 && other_present_text3))
         {
            return false;
         }
         if (!this.text3.equals(other.text3))
         {
            return false;
         }
      }



      boolean this_present_text4 = isText4Set();
      boolean other_present_text4 = other.isText4Set();
      if (this_present_text4 || other_present_text4)
      {
         if (!(this_present_text4 && other_present_text4))
         {
            return false;
         }
         if (!this.text4.equals(other.text4))
         {
            return false;
         }
      }



      boolean this_present_text11 = isText11Set();
      boolean other_present_text11 = other.isText11Set();
      if (this_present_text11 || other_present_text11)
      {
         if (!(this_present_text11 && other_present_text11))
         {
            return false;
         }
         if (!this.text11.equals(other.text11))
         {
            return false;
         }
      }



      boolean this_present_text12 = isText12Set();
      boolean other_present_text12 = other.isText12Set();
      if (this_present_text12 || other_present_text12)
      {
         if (!(this_present_text12 && other_present_text12))
         {
            return false;
         }
         if (!this.text12.equals(other.text12))
         {
            return false;
         }
      }

      boolean this_present_text13 = isText13Set();
      boolean other_present_text13 = other.isText13Set();
      if (this_present_text13 || other_present_text13)
      {
         if (!(this_present_text13 && other_present_text13))
         {
            return false;
         }
         if (!this.text13.equals(other.text13))
         {
            return false;
         }
      }

      boolean this_present_text14 = isText14Set();
      boolean other_present_text14 = other.isText14Set();
      if (this_present_text14 || other_present_text14)
      {
         if (!(this_present_text14 && other_present_text14))
         {
            return false;
         }
         if (!this.text14.equals(other.text14))
         {
            return false;
         }
      }

      boolean this_present_text20 = isText20Set();
      boolean other_present_text20 = other.isText20Set();
      if (this_present_text20 || other_present_text20)
      {
         if (!(this_present_text20 && other_present_text20))
         {
            return false;
         }
         if (!this.text20.equals(other.text20))
         {
            return false;
         }
      }

      boolean this_present_text30 = isText30Set();
      boolean other_present_text30 = other.isText30Set();
      if (this_present_text30 || other_present_text30)
      {
         if (!(this_present_text30 && other_present_text30))
         {
            return false;
         }
         if (!this.text30.equals(other.text30))
         {
            return false;
         }
      }

      boolean this_present_text40 = isText40Set();
      boolean other_present_text40 = other.isText40Set();
      if (this_present_text40 || other_present_text40)
      {
         if (!(this_present_text40 && other_present_text40))
         {
            return false;
         }
         if (!this.text40.equals(other.text40))
         {
            return false;
         }
      }

      // Compared as plain longs, so two instances that never read field 100 both hold -1 and
      // match.
      if (this.timestamp != other.timestamp){
    	  return false;
      }
      
      return true;
   }

   
   public String getText2()
   {
      return this.text2;
   }

   
   /* Write data to the ThriftProtocol */
   @Override
   public void write(TProtocol protocol)
         throws TException
   {
      // validate runs before anything is written, so a failing check would leave the protocol
      // untouched.
      validate();

      protocol.writeStructBegin(STRUCT_DESC);
      // Strings are written only when non-null and in ascending id order; an instance holding only
      // text2 = "a" and timeout -1 emits field 2, then field 100 with -1, then the stop marker.
      if (this.text1 != null)
      {
         protocol.writeFieldBegin(FIELD_1_DESC);
         protocol.writeString(this.text1);
         protocol.writeFieldEnd();
      }
      if (this.text2 != null)
      {
         protocol.writeFieldBegin(FIELD_2_DESC);
         protocol.writeString(this.text2);
         protocol.writeFieldEnd();
      }
      if (this.text3 != null)
      {
         protocol.writeFieldBegin(FIELD_3_DESC);
         protocol.writeString(this.text3);
         protocol.writeFieldEnd();
      }
      if (this.text4 != null)
      {
         protocol.writeFieldBegin(FIELD_4_DESC);
         protocol.writeString(this.text4);
         protocol.writeFieldEnd();
      }
      if (this.text11 != null)
      {
         protocol.writeFieldBegin(FIELD_11_DESC);
         protocol.writeString(this.text11);
         protocol.writeFieldEnd();
      }
      if (this.text12 != null)
      {
         protocol.writeFieldBegin(FIELD_12_DESC);
         protocol.writeString(this.text12);
         protocol.writeFieldEnd();
      }
      if (this.text13 != null)
      {
         protocol.writeFieldBegin(FIELD_13_DESC);
         protocol.writeString(this.text13);
         protocol.writeFieldEnd();
      }
      if (this.text14 != null)
      {
         protocol.writeFieldBegin(FIELD_14_DESC);
         protocol.writeString(this.text14);
         protocol.writeFieldEnd();
      }
      if (this.text20 != null)
      {
         protocol.writeFieldBegin(FIELD_20_DESC);
         protocol.writeString(this.text20);
         protocol.writeFieldEnd();
      }
      if (this.text30 != null)
      {
         protocol.writeFieldBegin(FIELD_30_DESC);
         protocol.writeString(this.text30);
         protocol.writeFieldEnd();
      }
      if (this.text40 != null)
      {
         protocol.writeFieldBegin(FIELD_40_DESC);
         protocol.writeString(this.text40);
         protocol.writeFieldEnd();
      }
      // The timeout has no presence check and is written every time, carrying -1 when read never
      // stored a value.
      protocol.writeFieldBegin(FIELD_100_DESC);
      protocol.writeI64(this.timestamp);
      protocol.writeFieldEnd();
      
      // The stop field ends the struct; read loops until it sees type STOP.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
   }

   
   /* Returns true if field text2 is set (has been asigned a value) and false otherwise */
   public boolean isText2Set()
   {
      return text2 != null;
   }

   
   public String getText3()
   {
      return this.text3;
   }

   
   /* Returns true if field text3 is set (has been asigned a value) and false otherwise */
   public boolean isText3Set()
   {
      return text3 != null;
   }


   
   public String getText11()
   {
      return this.text11;
   }

   
   /* Returns true if field text4 is set (has been asigned a value) and false otherwise */
   public boolean isText4Set()
   {
      return text4 != null;
   }

   public String getText12()
   {
      return this.text12;
   }

   
   /* Returns true if field text11 is set (has been asigned a value) and false otherwise */
   public boolean isText11Set()
   {
      return text11 != null;
   }

   
   /**
    * Delegates to deepEquals for AdStrategy arguments and returns false for null and for any other
    * type.
    */
   @Override
   public boolean equals(Object that)
   {
      if (that == null)
         return false;
      // Subclasses of AdStrategy also pass this check.
      if (that instanceof AdStrategy)
         return this.deepEquals((AdStrategy)that);
      return false;
   }

   public String getText13()
   {
      return this.text13;
   }

   
   /* Returns true if field text12 is set (has been asigned a value) and false otherwise */
   public boolean isText12Set()
   {
      return text12 != null;
   }

   public String getText20()
   {
      return this.text20;
   }

   
   /* Returns true if field text13 is set (has been asigned a value) and false otherwise */
   public boolean isText13Set()
   {
      return text13 != null;
   }

   
   /* Returns true if field text14 is set (has been asigned a value) and false otherwise */
   public boolean isText14Set()
   {
      return text14 != null;
   }

   
   /**
    * Every instance hashes to 0, which keeps hashCode consistent with equals, because instances
    * that deepEquals matches always share a hash code.
    */
   @Override
   public int hashCode()
   {
      return 0;
   }

   
   /* Returns true if field text20 is set (has been asigned a value) and false otherwise */
   public boolean isText20Set()
   {
      return text20 != null;
   }

   
   /* Returns true if field text30 is set (has been asigned a value) and false otherwise */
   public boolean isText30Set()
   {
      return text30 != null;
   }

   
   /* Returns true if field text40 is set (has been asigned a value) and false otherwise */
   public boolean isText40Set()
   {
      return text40 != null;
   }

}
