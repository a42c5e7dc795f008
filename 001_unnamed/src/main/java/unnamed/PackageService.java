/*
 * Serializes and exchanges the calls of a remote package service over Apache Thrift protocols:
 * loading configuration, dictionary, emotion, skin and language package information, sending
 * feedback, and reporting a statistic. Each operation pairs an Args struct, which carries its one
 * request under field id 1, with a Result struct that carries the reply under field id 0;
 * notifyStat has no Result struct. PackageServiceClient implements PackageApi by writing a CALL
 * message with a fresh sequence number, serializing the Args, flushing, and then reading the reply
 * message into the matching Result. The client's one seqid counter and its protocol pair are
 * shared by every operation, so each send must be followed by its own receive before the next call
 * starts.
 */
package unnamed;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Holds no state of its own; it only groups the per-operation structs, the PackageApi interface
 * and the client that uses them.
 */
@SuppressWarnings({ "unused", "incomplete-switch" })
public class PackageService {
  // Request wrapper for notifyStat: one optional Stat struct at field id 1, moved to and from a
  // Thrift protocol through the PackageData read and write pair.
  public static class NotifyStatArgs implements PackageData {
    /**
     * Shared by all instances and passed to writeStructBegin at the start of every write.
     */
    private static final TStruct STRUCT_DESC = new TStruct("");

    /**
     * Describes the stat field as a STRUCT with id 1; write emits exactly this, and read's case 1
     * expects the same id and type, so changing one side alone breaks the round trip.
     */
    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 1);

    /**
     * Null means unset; write then omits the field and isEqualTo treats it as absent.
     */
    private Stat stat;

    public NotifyStatArgs() {
    }

    /**
     * Performs no checks, so an instance with stat unset passes both read and write.
     */
    public void validate() {
    }

    /**
     * Reads fields until the STOP marker, so fields may arrive in any order and unknown ids are
     * skipped rather than rejected. Each occurrence of id 1 replaces stat with a new Stat, so a
     * repeated field keeps the last value; an id 1 field whose type is not STRUCT is skipped and
     * leaves stat as it was.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        // STOP ends the struct and carries no value, so the loop exits before readFieldEnd, which
        // is called only for real fields.
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == TType.STRUCT) {
              stat = new Stat();
              stat.read(iprot);
            } else { 
              // skip consumes the whole value of the declared type, keeping the stream aligned on
              // the next field header.
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs only after the whole struct, including its STOP and readStructEnd, has been consumed.
      validate();
    }


    /**
     * Stores the reference as given; passing null unsets the field.
     */
    public void setStat(Stat stat) {
      this.stat = stat;
    }
    public boolean isSetStat() { return stat != null; }

    /**
     * Equal when neither side has stat set, or when both have it and Stat.isEqualTo agrees;
     * exactly one set gives false. For example two fresh instances compare equal, while a fresh
     * one and one after setStat(s) do not, since (false || true) holds and the inner conjunction
     * fails.
     */
    public boolean isEqualTo(NotifyStatArgs that) {
      if (that == null) return false;
      boolean __stat1 = this.isSetStat();
      boolean __stat2 = that.isSetStat();
      if ((__stat1 || __stat2) && !(__stat1 && __stat2 && this.stat.isEqualTo(that.stat))) return false;
      return true;
    }

    /**
     * Emits the stat field only when it is non-null, then always writes the STOP marker that
     * read's loop waits for; an unset stat yields an empty struct of just STOP.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (this.stat != null) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.stat.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    /**
     * instanceof already rejects null, so the explicit null test only short-circuits; the cast is
     * safe once instanceof has passed.
     */
    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof NotifyStatArgs) ? this.isEqualTo((NotifyStatArgs) that) : false;
    }

    /**
     * A constant keeps hashCode consistent with equals whatever stat holds; every instance hashes
     * to the same value.
     */
    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Reply wrapper for loadConfig: the UpdateConfig from the server travels in field id 0, the slot
  // the client reads as success.
  public static class LoadConfigResult implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    /**
     * Id 0 is the result slot, distinct from id 1 that every Args struct in this file uses for its
     * request.
     */
    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 0);

    /**
     * Stays null when the reply has no field 0 or has it with a non-STRUCT type; receiveLoadConfig
     * then throws instead of returning.
     */
    private UpdateConfig success;

    public LoadConfigResult() {
    }

    public void validate() {
    }

    /**
     * Same loop as the Args readers but matching id 0; any other id, including 1, is skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 0:
            if (field.type == TType.STRUCT) {
              success = new UpdateConfig();
              success.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }


    /**
     * Decides the client's outcome: true returns the value, false leads to the unknown-result
     * exception.
     */
    public boolean isSetSuccess() { return success != null; }

    /**
     * Same set/unset rule as the Args structs, applied to success and delegated to
     * UpdateConfig.isEqualTo when both sides hold a value.
     */
    public boolean isEqualTo(LoadConfigResult that) {
      if (that == null) return false;
      boolean __success1 = this.isSetSuccess();
      boolean __success2 = that.isSetSuccess();
      if ((__success1 || __success2) && !(__success1 && __success2 && this.success.isEqualTo(that.success))) return false;
      return true;
    }

    /**
     * Unlike the Args writers it does not call validate first; the client here only reads this
     * struct, never writes it.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);

      if (this.isSetSuccess()) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadConfigResult) ? this.isEqualTo((LoadConfigResult) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Request wrapper for loadConfig; sendLoadConfig fills configRequest and writes it as field id
  // 1.
  public static class LoadConfigArgs implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 1);

    /**
     * Written only when non-null, so sendLoadConfig(null) sends an argument struct holding just
     * STOP.
     */
    private ConfigRequest configRequest;

    public LoadConfigArgs() {
    }

    public void validate() {
    }

    /**
     * Case 1 with a STRUCT type builds a fresh ConfigRequest; anything else is skipped until STOP.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == TType.STRUCT) {
              configRequest = new ConfigRequest();
              configRequest.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }


    public void setConfigRequest(ConfigRequest configRequest) {
      this.configRequest = configRequest;
    }
    public boolean isSetConfigRequest() { return configRequest != null; }

    /**
     * Both set: the answer comes from ConfigRequest.isEqualTo; set on one side only: false; set on
     * neither: true.
     */
    public boolean isEqualTo(LoadConfigArgs that) {
      if (that == null) return false;
      boolean __configRequest1 = this.isSetConfigRequest();
      boolean __configRequest2 = that.isSetConfigRequest();
      if ((__configRequest1 || __configRequest2) && !(__configRequest1 && __configRequest2 && this.configRequest.isEqualTo(that.configRequest))) return false;
      return true;
    }

    /**
     * validate runs before writeStructBegin, so any exception it raises leaves nothing of this
     * struct on the protocol.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (this.configRequest != null) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.configRequest.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadConfigArgs) ? this.isEqualTo((LoadConfigArgs) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Reply wrapper for feedback: the FeedbackResponse arrives in field id 0.
  public static class FeedbackResult implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 0);

    /**
     * Null after read when field 0 was absent or not a STRUCT, which receiveFeedback reports as an
     * unknown result.
     */
    private FeedbackResponse success;

    public FeedbackResult() {
    }

    public void validate() {
    }

    /**
     * Only id 0 with a STRUCT type fills success; every other field is skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 0:
            if (field.type == TType.STRUCT) {
              success = new FeedbackResponse();
              success.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }


    public boolean isSetSuccess() { return success != null; }

    /**
     * Both unset compare equal; otherwise both must hold responses that FeedbackResponse.isEqualTo
     * accepts.
     */
    public boolean isEqualTo(FeedbackResult that) {
      if (that == null) return false;
      boolean __success1 = this.isSetSuccess();
      boolean __success2 = that.isSetSuccess();
      if ((__success1 || __success2) && !(__success1 && __success2 && this.success.isEqualTo(that.success))) return false;
      return true;
    }

    /**
     * Writes field 0 only when success is set, then the STOP marker.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);

      if (this.isSetSuccess()) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof FeedbackResult) ? this.isEqualTo((FeedbackResult) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Request wrapper for feedback; the FeedbackRequest goes in field id 1.
  public static class FeedbackArgs implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 1);

    /**
     * Null means unset and is left out of the written struct.
     */
    private FeedbackRequest feedback;

    public FeedbackArgs() {
    }

    public void validate() {
    }

    /**
     * A repeated id 1 replaces feedback with the later value; a mistyped id 1 is skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == TType.STRUCT) {
              feedback = new FeedbackRequest();
              feedback.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }


    /**
     * No copy is taken; later changes to the passed request are what write will see.
     */
    public void setFeedback(FeedbackRequest feedback) {
      this.feedback = feedback;
    }
    public boolean isSetFeedback() { return feedback != null; }

    /**
     * One side set and the other not gives false before FeedbackRequest.isEqualTo is ever called,
     * so it never sees a null.
     */
    public boolean isEqualTo(FeedbackArgs that) {
      if (that == null) return false;
      boolean __feedback1 = this.isSetFeedback();
      boolean __feedback2 = that.isSetFeedback();
      if ((__feedback1 || __feedback2) && !(__feedback1 && __feedback2 && this.feedback.isEqualTo(that.feedback))) return false;
      return true;
    }

    /**
     * Calls validate, then writes field 1 only when feedback is non-null, and always ends with
     * STOP.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (this.feedback != null) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.feedback.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof FeedbackArgs) ? this.isEqualTo((FeedbackArgs) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Reply wrapper for loadSkinPackageInfos: SkinPackageInfos in field id 0.
  public static class LoadSkinPackageInfosResult implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 0);

    /**
     * Null after read when field 0 is missing or mistyped.
     */
    private SkinPackageInfos success;

    public LoadSkinPackageInfosResult() {
    }

    public boolean isSetSuccess() {
      return success != null;
    }

    /**
     * Fields other than id 0 are skipped, so extra fields added by a newer peer do not stop the
     * read.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 0:
            if (field.type == TType.STRUCT) {
              success = new SkinPackageInfos();
              success.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }

    public void validate() {
    }

    /**
     * Equality depends only on success, via SkinPackageInfos.isEqualTo when both are set.
     */
    public boolean isEqualTo(LoadSkinPackageInfosResult that) {
      if (that == null) return false;
      boolean __success1 = this.isSetSuccess();
      boolean __success2 = that.isSetSuccess();
      if ((__success1 || __success2) && !(__success1 && __success2 && this.success.isEqualTo(that.success))) return false;
      return true;
    }

    /**
     * An unset success writes an empty struct, which a reader turns back into an unset success.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);

      if (this.isSetSuccess()) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadSkinPackageInfosResult) ? this.isEqualTo((LoadSkinPackageInfosResult) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Request wrapper for loadSkinPackageInfos; the SkinPackageRequest sits in field id 1.
  public static class LoadSkinPackageInfosArgs implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 1);

    /**
     * Null means unset; write omits it.
     */
    private SkinPackageRequest request;

    public LoadSkinPackageInfosArgs() {
    }

    public void validate() {
    }

    /**
     * Case 1 must carry a STRUCT; any other type or id is skipped up to STOP.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == TType.STRUCT) {
              request = new SkinPackageRequest();
              request.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }


    public void setRequest(SkinPackageRequest request) {
      this.request = request;
    }
    public boolean isSetRequest() { return request != null; }

    /**
     * Both unset count as equal; mixed set and unset as unequal.
     */
    public boolean isEqualTo(LoadSkinPackageInfosArgs that) {
      if (that == null) return false;
      boolean __request1 = this.isSetRequest();
      boolean __request2 = that.isSetRequest();
      if ((__request1 || __request2) && !(__request1 && __request2 && this.request.isEqualTo(that.request))) return false;
      return true;
    }

    /**
     * validate, then the optional field 1, then STOP.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (this.request != null) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.request.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadSkinPackageInfosArgs) ? this.isEqualTo((LoadSkinPackageInfosArgs) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Reply wrapper for loadEmotionPackageInfos: EmotionPackageInfos in field id 0.
  public static class LoadEmotionPackageInfosResult implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 0);

    /**
     * Null after read means the server sent no usable field 0.
     */
    private EmotionPackageInfos success;

    public LoadEmotionPackageInfosResult() {
    }

    public boolean isSetSuccess() {
      return success != null;
    }

    /**
     * A repeated field 0 keeps only the last EmotionPackageInfos read.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 0:
            if (field.type == TType.STRUCT) {
              success = new EmotionPackageInfos();
              success.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }

    public void validate() {
    }

    /**
     * Delegates to EmotionPackageInfos.isEqualTo only when both sides are set.
     */
    public boolean isEqualTo(LoadEmotionPackageInfosResult that) {
      if (that == null) return false;
      boolean __success1 = this.isSetSuccess();
      boolean __success2 = that.isSetSuccess();
      if ((__success1 || __success2) && !(__success1 && __success2 && this.success.isEqualTo(that.success))) return false;
      return true;
    }

    /**
     * Field 0 is written only when set; STOP always follows.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);

      if (this.isSetSuccess()) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadEmotionPackageInfosResult) ? this.isEqualTo((LoadEmotionPackageInfosResult) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Request wrapper for loadEmotionPackageInfos; the EmotionPackageRequest goes in field id 1.
  public static class LoadEmotionPackageInfosArgs implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 1);

    /**
     * Null means unset and is not written.
     */
    private EmotionPackageRequest request;

    public LoadEmotionPackageInfosArgs() {
    }

    public void validate() {
    }

    /**
     * Only id 1 with a STRUCT type fills request; everything else is skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == TType.STRUCT) {
              request = new EmotionPackageRequest();
              request.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }


    public void setRequest(EmotionPackageRequest request) {
      this.request = request;
    }
    public boolean isSetRequest() { return request != null; }

    /**
     * Two instances with no request compare equal.
     */
    public boolean isEqualTo(LoadEmotionPackageInfosArgs that) {
      if (that == null) return false;
      boolean __request1 = this.isSetRequest();
      boolean __request2 = that.isSetRequest();
      if ((__request1 || __request2) && !(__request1 && __request2 && this.request.isEqualTo(that.request))) return false;
      return true;
    }

    /**
     * An unset request writes a struct of only STOP.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (this.request != null) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.request.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadEmotionPackageInfosArgs) ? this.isEqualTo((LoadEmotionPackageInfosArgs) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Reply wrapper for loadDictionaryPackageInfos: DictionaryPackageInfos in field id 0.
  public static class LoadDictionaryPackageInfosResult implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 0);

    /**
     * Null after read when field 0 is missing or not a STRUCT.
     */
    private DictionaryPackageInfos success;

    public LoadDictionaryPackageInfosResult() {
    }

    public void validate() {
    }

    /**
     * Skips every field but id 0 until STOP.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 0:
            if (field.type == TType.STRUCT) {
              success = new DictionaryPackageInfos();
              success.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }


    public boolean isSetSuccess() { return success != null; }

    /**
     * Mixed set and unset success gives false; both set defers to
     * DictionaryPackageInfos.isEqualTo.
     */
    public boolean isEqualTo(LoadDictionaryPackageInfosResult that) {
      if (that == null) return false;
      boolean __success1 = this.isSetSuccess();
      boolean __success2 = that.isSetSuccess();
      if ((__success1 || __success2) && !(__success1 && __success2 && this.success.isEqualTo(that.success))) return false;
      return true;
    }

    /**
     * Writes no validate step, only the optional field 0 and STOP.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);

      if (this.isSetSuccess()) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadDictionaryPackageInfosResult) ? this.isEqualTo((LoadDictionaryPackageInfosResult) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Request wrapper for loadDictionaryPackageInfos; the DictionaryPackageRequest travels in field
  // id 1.
  public static class LoadDictionaryPackageInfosArgs implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 1);

    /**
     * Null means unset; write leaves it out.
     */
    private DictionaryPackageRequest request;

    public LoadDictionaryPackageInfosArgs() {
    }

    public void validate() {
    }

    /**
     * A mistyped id 1 is skipped and leaves request unchanged.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == TType.STRUCT) {
              request = new DictionaryPackageRequest();
              request.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }


    public void setRequest(DictionaryPackageRequest request) {
      this.request = request;
    }
    public boolean isSetRequest() { return request != null; }

    /**
     * Same set/unset rule as the other Args structs, delegating to
     * DictionaryPackageRequest.isEqualTo.
     */
    public boolean isEqualTo(LoadDictionaryPackageInfosArgs that) {
      if (that == null) return false;
      boolean __request1 = this.isSetRequest();
      boolean __request2 = that.isSetRequest();
      if ((__request1 || __request2) && !(__request1 && __request2 && this.request.isEqualTo(that.request))) return false;
      return true;
    }

    /**
     * validate first, then field 1 when present, then STOP.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (this.request != null) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.request.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadDictionaryPackageInfosArgs) ? this.isEqualTo((LoadDictionaryPackageInfosArgs) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Reply wrapper for loadLanguagePackageInfos: LanguagePackageInfos in field id 0.
  public static class LoadLanguagePackageInfosResult implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 0);

    /**
     * Null after read unless a STRUCT field 0 arrived.
     */
    private LanguagePackageInfos success;

    public LoadLanguagePackageInfosResult() {
    }

    public boolean isSetSuccess() {
      return success != null;
    }

    /**
     * Unknown ids are skipped, so only field 0 affects the result.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 0:
            if (field.type == TType.STRUCT) {
              success = new LanguagePackageInfos();
              success.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }

    public void validate() {
    }

    /**
     * Both set defers to LanguagePackageInfos.isEqualTo; one set gives false.
     */
    public boolean isEqualTo(LoadLanguagePackageInfosResult that) {
      if (that == null) return false;
      boolean __success1 = this.isSetSuccess();
      boolean __success2 = that.isSetSuccess();
      if ((__success1 || __success2) && !(__success1 && __success2 && this.success.isEqualTo(that.success))) return false;
      return true;
    }

    /**
     * Optional field 0, then the STOP marker the reader needs.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);

      if (this.isSetSuccess()) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadLanguagePackageInfosResult) ? this.isEqualTo((LoadLanguagePackageInfosResult) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Request wrapper for loadLanguagePackageInfos; the LanguagePackageRequest is field id 1.
  public static class LoadLanguagePackageInfosArgs implements PackageData {
    private static final TStruct STRUCT_DESC = new TStruct("");

    private static final TField FIELD_DESC = new TField("", TType.STRUCT, (short) 1);

    /**
     * Null means unset; write omits the field.
     */
    private LanguagePackageRequest request;

    public LoadLanguagePackageInfosArgs() {
    }

    public void validate() {
    }

    /**
     * Case 1 builds a fresh LanguagePackageRequest each time it appears; other fields are skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == TType.STRUCT) {
              request = new LanguagePackageRequest();
              request.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      validate();
    }


    public void setRequest(LanguagePackageRequest request) {
      this.request = request;
    }
    public boolean isSetRequest() { return request != null; }

    /**
     * Two unset requests compare equal; one unset against one set does not.
     */
    public boolean isEqualTo(LoadLanguagePackageInfosArgs that) {
      if (that == null) return false;
      boolean __request1 = this.isSetRequest();
      boolean __request2 = that.isSetRequest();
      if ((__request1 || __request2) && !(__request1 && __request2 && this.request.isEqualTo(that.request))) return false;
      return true;
    }

    /**
     * Same order as every Args writer: validate, optional field 1, STOP.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
      validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (this.request != null) {
        oprot.writeFieldBegin(FIELD_DESC);
        this.request.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
      return (that != null && that instanceof LoadLanguagePackageInfosArgs) ? this.isEqualTo((LoadLanguagePackageInfosArgs) that) : false;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  // Blocking interface for the seven operations: six return the server's struct and notifyStat
  // returns nothing. In PackageServiceClient a TException here covers both protocol errors and
  // application exceptions reported by the server.
  public interface PackageApi {
    UpdateConfig loadConfig(ConfigRequest configRequest) throws TException;
    DictionaryPackageInfos loadDictionaryPackageInfos(DictionaryPackageRequest request) throws TException;
    EmotionPackageInfos loadEmotionPackageInfos(EmotionPackageRequest request) throws TException;
    FeedbackResponse feedback(FeedbackRequest feedback) throws TException;
    LanguagePackageInfos loadLanguagePackageInfos(LanguagePackageRequest request) throws TException;
    SkinPackageInfos loadSkinPackageInfos(SkinPackageRequest request) throws TException;
    void notifyStat(Stat stat) throws TException;
  }

  // Turns each PackageApi call into one outgoing CALL message and, for every operation except
  // notifyStat, one read of the reply from the input protocol. The protocols passed in own the
  // connection; the client only flushes the output transport after each message.
  public static class PackageServiceClient implements PackageApi {

    /**
     * Starts at 0 and is pre-incremented by every send, so a client's first call carries 1 and its
     * second 2; each receive compares the reply's seqid with this current value. After
     * Integer.MAX_VALUE calls the increment wraps to Integer.MIN_VALUE.
     */
    protected int seqid;

    /**
     * Reply side; the same object as outputProtocol when the one-argument constructor is used.
     */
    protected TProtocol inputProtocol;

    protected TProtocol outputProtocol;

    /**
     * One protocol for both directions, so requests and replies share a single transport.
     */
    public PackageServiceClient(TProtocol protocol) {
      this(protocol, protocol);
    }

    public PackageServiceClient(TProtocol inputProtocol, TProtocol outputProtocol) {
      this.inputProtocol = inputProtocol;
      this.outputProtocol = outputProtocol;
    }

    @Override
    public UpdateConfig loadConfig(ConfigRequest configRequest) throws TException {
      sendLoadConfig(configRequest);
      return receiveLoadConfig();
    }


    /**
     * Writes the message header, the args struct and the trailer in that order, then flushes so
     * buffered bytes reach the server before the caller waits for a reply.
     */
    public void sendLoadConfig(ConfigRequest configRequest) throws TException {
      // ++seqid runs before the header is built, so the message carries the new value that
      // receiveLoadConfig will expect.
      outputProtocol.writeMessageBegin(new TMessage("loadConfig", TMessageType.CALL, ++seqid));
      LoadConfigArgs args = new LoadConfigArgs();
      args.setConfigRequest(configRequest);
      args.write(outputProtocol);
      outputProtocol.writeMessageEnd();
      outputProtocol.getTransport().flush();
    }

    /**
     * Declares no checked exception yet can throw TException subtypes through rethrow. It ends in
     * one of: the UpdateConfig from field 0, the server's TApplicationException, or an exception
     * for a wrong seqid or a missing result.
     */
    public UpdateConfig receiveLoadConfig() {
      try
      {
        TMessage msg = inputProtocol.readMessageBegin();
        // An EXCEPTION message carries a TApplicationException instead of a result struct; it is
        // decoded, the message is closed, and it is thrown as is.
        if (msg.type == TMessageType.EXCEPTION) {
          TApplicationException x = TApplicationException.read(inputProtocol);
          inputProtocol.readMessageEnd();
          throw x;
        }
        // Checked only after the exception case, so a server exception is thrown even when its
        // seqid differs. Example: after two calls seqid is 2, and a reply stamped 1 raises the
        // out-of-sequence error without reading its body.
        if (msg.seqid != seqid) {
          throw new TApplicationException(4,"loadConfig failed: out of sequence response");
        }
        LoadConfigResult result = new LoadConfigResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();

        // A reply with no usable field 0, such as a struct of only STOP, falls through to the
        // unknown-result exception.
        if (result.isSetSuccess()) {
          return result.success;
        }
        throw new TApplicationException(5, "loadConfig failed: unknown result");
      }
      catch (Throwable t)
      {
        // Every Throwable lands here, including the TApplicationExceptions thrown just above and
        // any transport or runtime error, and leaves unchanged.
        throw rethrow(t);
      }
    }

    /**
     * Same send-then-receive sequence as loadConfig, for DictionaryPackageInfos.
     */
    @Override
    public DictionaryPackageInfos loadDictionaryPackageInfos(DictionaryPackageRequest request) throws TException {
      sendLoadDictionaryPackageInfos(request);
      return receiveLoadDictionaryPackageInfos();
    }


    /**
     * Message name loadDictionaryPackageInfos; the request is wrapped as field 1 of
     * LoadDictionaryPackageInfosArgs.
     */
    public void sendLoadDictionaryPackageInfos(DictionaryPackageRequest request) throws TException {
      outputProtocol.writeMessageBegin(new TMessage("loadDictionaryPackageInfos", TMessageType.CALL, ++seqid));
      LoadDictionaryPackageInfosArgs args = new LoadDictionaryPackageInfosArgs();
      args.setRequest(request);
      args.write(outputProtocol);
      outputProtocol.writeMessageEnd();
      outputProtocol.getTransport().flush();
    }

    /**
     * Same outcome rules as receiveLoadConfig, with success read from
     * LoadDictionaryPackageInfosResult.
     */
    public DictionaryPackageInfos receiveLoadDictionaryPackageInfos() {
      try
      {
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == TMessageType.EXCEPTION) {
          TApplicationException x = TApplicationException.read(inputProtocol);
          inputProtocol.readMessageEnd();
          throw x;
        }
        if (msg.seqid != seqid) {
          throw new TApplicationException(4,"loadDictionaryPackageInfos failed: out of sequence response");
        }
        LoadDictionaryPackageInfosResult result = new LoadDictionaryPackageInfosResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();

        if (result.isSetSuccess()) {
          return result.success;
        }
        throw new TApplicationException(5, "loadDictionaryPackageInfos failed: unknown result");
      }
      catch (Throwable t)
      {
        throw rethrow(t);
      }
    }

    /**
     * Blocks for the EmotionPackageInfos reply.
     */
    @Override
    public EmotionPackageInfos loadEmotionPackageInfos(EmotionPackageRequest request) throws TException {
      sendLoadEmotionPackageInfos(request);
      return receiveLoadEmotionPackageInfos();
    }


    /**
     * Advances seqid, writes loadEmotionPackageInfos with its args and flushes.
     */
    public void sendLoadEmotionPackageInfos(EmotionPackageRequest request) throws TException {
      outputProtocol.writeMessageBegin(new TMessage("loadEmotionPackageInfos", TMessageType.CALL, ++seqid));
      LoadEmotionPackageInfosArgs args = new LoadEmotionPackageInfosArgs();
      args.setRequest(request);
      args.write(outputProtocol);
      outputProtocol.writeMessageEnd();
      outputProtocol.getTransport().flush();
    }

    /**
     * Reads the reply into LoadEmotionPackageInfosResult after the exception and seqid checks.
     */
    public EmotionPackageInfos receiveLoadEmotionPackageInfos() {
      try
      {
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == TMessageType.EXCEPTION) {
          TApplicationException x = TApplicationException.read(inputProtocol);
          inputProtocol.readMessageEnd();
          throw x;
        }
        if (msg.seqid != seqid) {
          throw new TApplicationException(4,"loadEmotionPackageInfos failed: out of sequence response");
        }
        LoadEmotionPackageInfosResult result = new LoadEmotionPackageInfosResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();

        if (result.isSetSuccess()) {
          return result.success;
        }
        throw new TApplicationException(5, "loadEmotionPackageInfos failed: unknown result");
      }
      catch (Throwable t)
      {
        throw rethrow(t);
      }
    }

    /**
     * Sends the FeedbackRequest and waits for the FeedbackResponse.
     */
    @Override
    public FeedbackResponse feedback(FeedbackRequest feedback) throws TException {
      sendFeedback(feedback);
      return receiveFeedback();
    }


    /**
     * A null feedback is sent as an argument struct without field 1.
     */
    public void sendFeedback(FeedbackRequest feedback) throws TException {
      outputProtocol.writeMessageBegin(new TMessage("feedback", TMessageType.CALL, ++seqid));
      FeedbackArgs args = new FeedbackArgs();
      args.setFeedback(feedback);
      args.write(outputProtocol);
      outputProtocol.writeMessageEnd();
      outputProtocol.getTransport().flush();
    }

    /**
     * Returns the FeedbackResponse only when field 0 came back set.
     */
    public FeedbackResponse receiveFeedback() {
      try
      {
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == TMessageType.EXCEPTION) {
          TApplicationException x = TApplicationException.read(inputProtocol);
          inputProtocol.readMessageEnd();
          throw x;
        }
        if (msg.seqid != seqid) {
          throw new TApplicationException(4,"feedback failed: out of sequence response");
        }
        FeedbackResult result = new FeedbackResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();

        if (result.isSetSuccess()) {
          return result.success;
        }
        throw new TApplicationException(5, "feedback failed: unknown result");
      }
      catch (Throwable t)
      {
        throw rethrow(t);
      }
    }

    /**
     * Blocks for the LanguagePackageInfos reply.
     */
    @Override
    public LanguagePackageInfos loadLanguagePackageInfos(LanguagePackageRequest request) throws TException {
      sendLoadLanguagePackageInfos(request);
      return receiveLoadLanguagePackageInfos();
    }


    /**
     * Message name loadLanguagePackageInfos, carried with the next seqid.
     */
    public void sendLoadLanguagePackageInfos(LanguagePackageRequest request) throws TException {
      outputProtocol.writeMessageBegin(new TMessage("loadLanguagePackageInfos", TMessageType.CALL, ++seqid));
      LoadLanguagePackageInfosArgs args = new LoadLanguagePackageInfosArgs();
      args.setRequest(request);
      args.write(outputProtocol);
      outputProtocol.writeMessageEnd();
      outputProtocol.getTransport().flush();
    }

    /**
     * Any failure, checked or not, reaches the caller through rethrow unchanged.
     */
    public LanguagePackageInfos receiveLoadLanguagePackageInfos() {
      try
      {
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == TMessageType.EXCEPTION) {
          TApplicationException x = TApplicationException.read(inputProtocol);
          inputProtocol.readMessageEnd();
          throw x;
        }
        if (msg.seqid != seqid) {
          throw new TApplicationException(4,"loadLanguagePackageInfos failed: out of sequence response");
        }
        LoadLanguagePackageInfosResult result = new LoadLanguagePackageInfosResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();

        if (result.isSetSuccess()) {
          return result.success;
        }
        throw new TApplicationException(5, "loadLanguagePackageInfos failed: unknown result");
      }
      catch (Throwable t)
      {
        throw rethrow(t);
      }
    }

    /**
     * Blocks for the SkinPackageInfos reply.
     */
    @Override
    public SkinPackageInfos loadSkinPackageInfos(SkinPackageRequest request) throws TException {
      sendLoadSkinPackageInfos(request);
      return receiveLoadSkinPackageInfos();
    }


    /**
     * Flushes after writeMessageEnd so the request is not held in an output buffer.
     */
    public void sendLoadSkinPackageInfos(SkinPackageRequest request) throws TException {
      outputProtocol.writeMessageBegin(new TMessage("loadSkinPackageInfos", TMessageType.CALL, ++seqid));
      LoadSkinPackageInfosArgs args = new LoadSkinPackageInfosArgs();
      args.setRequest(request);
      args.write(outputProtocol);
      outputProtocol.writeMessageEnd();
      outputProtocol.getTransport().flush();
    }

    /**
     * Same checks as the other receivers, with success read from LoadSkinPackageInfosResult.
     */
    public SkinPackageInfos receiveLoadSkinPackageInfos() {
      try
      {
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == TMessageType.EXCEPTION) {
          TApplicationException x = TApplicationException.read(inputProtocol);
          inputProtocol.readMessageEnd();
          throw x;
        }
        if (msg.seqid != seqid) {
          throw new TApplicationException(4,"loadSkinPackageInfos failed: out of sequence response");
        }
        LoadSkinPackageInfosResult result = new LoadSkinPackageInfosResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();

        if (result.isSetSuccess()) {
          return result.success;
        }
        throw new TApplicationException(5, "loadSkinPackageInfos failed: unknown result");
      }
      catch (Throwable t)
      {
        throw rethrow(t);
      }
    }

    /**
     * Only sends; no reply is read, so the call returns once the flush completes, while seqid
     * still advances by one.
     */
    @Override
    public void notifyStat(Stat stat) throws TException {
      sendNotifyStat(stat);
    }


    /**
     * Same framing as the other senders: header with the next seqid, NotifyStatArgs with the stat
     * as field 1, trailer, flush.
     */
    public void sendNotifyStat(Stat stat) throws TException {
      outputProtocol.writeMessageBegin(new TMessage("notifyStat", TMessageType.CALL, ++seqid));
      NotifyStatArgs args = new NotifyStatArgs();
      args.setStat(stat);
      args.write(outputProtocol);
      outputProtocol.writeMessageEnd();
      outputProtocol.getTransport().flush();
    }

    // rethrows any throwable unchecked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to the type parameter is unchecked and erased at run time, so the throwable
      // leaves as itself, checked or not, with no throws clause needed at the call site. The
      // RuntimeException return type is never produced; it lets callers write throw rethrow(t) so
      // the compiler sees that path end.
      throw (T)thrown;
    }
  }

}
