/*
 * Holds five log-configuration values, three 32-bit ints and two strings, as an Apache Thrift
 * struct and converts it to and from a TProtocol. read and write look up the protocol's scheme
 * class in the static schemes map and hand the work to one of two schemes. The standard scheme
 * writes tagged fields ended by a stop marker. The tuple scheme writes a five-bit presence set
 * followed by only the present values, in field order. The three ints record whether they were
 * assigned in the shared __isset_bitfield, while the two strings count as set whenever they are
 * non-null, and Java serialization is routed through the same write and read using
 * TCompactProtocol.
 */
package com.pelvara.common.logservice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * The field ids 1 to 5, fixed in the descriptors, in _Fields and in both schemes, are what
 * identify values in encoded data, so changing an id makes existing encoded data decode into a
 * different field or be skipped.
 */
public class LogConf implements TBase<LogConf, LogConf._Fields>, Serializable, Cloneable, Comparable<LogConf> {
    private static final TStruct STRUCT_DESC = new TStruct("LogConf");

    /**
     * Each descriptor pairs a field name with its Thrift type code and id; type 8 is TType.I32 and
     * type 11 is TType.STRING, the same types the standard reader checks before it accepts a
     * value.
     */
    private static final TField LOG_STATUS_FIELD_DESC = new TField("logStatus", (byte)8, (short)1);
    private static final TField THRESH_NUM_FIELD_DESC = new TField("threshNum", (byte)8, (short)2);
    private static final TField THRESH_TIME_FIELD_DESC = new TField("threshTime", (byte)8, (short)3);
    private static final TField LOG_DEFINE_FIELD_DESC = new TField("logDefine", (byte)11, (short)4);
    private static final TField LOG_TYPE_DEFINE_FIELD_DESC = new TField("logTypeDefine", (byte)11, (short)5);

    /**
     * Maps a protocol's scheme class to the factory that builds its encoder; read and write look
     * it up on every call, so a protocol that reports any other scheme class finds no entry here.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    static {
        schemes.put(StandardScheme.class, new LogConfStandardSchemeFactory());
        schemes.put(TupleScheme.class, new LogConfTupleSchemeFactory());
    }

    /**
     * These public fields can be assigned directly, but doing so for the three ints does not touch
     * __isset_bitfield, so isSet, compareTo and the tuple writer still treat them as unset until a
     * setter or setXIsSet(true) runs.
     */
    public int logStatus;
    public int threshNum;
    public int threshTime;
    /**
     * The two strings have no isset bit; being non-null is what makes them count as set, so
     * assigning null here is the same as unsetting them.
     */
    public String logDefine;
    public String logTypeDefine;

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements TFieldIdEnum {
        LOG_STATUS((short)1, "logStatus"),
        THRESH_NUM((short)2, "threshNum"),
        THRESH_TIME((short)3, "threshTime"),
        LOG_DEFINE((short)4, "logDefine"),
        LOG_TYPE_DEFINE((short)5, "logTypeDefine");

        /**
         * Filled once from every constant when the enum class initialises, so findByName returns
         * null for any name other than the five exact, case-sensitive field names.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // Ids outside 1 to 5 fall to the default branch and yield null, which is also what
            // fieldForId passes back for an unknown id.
            switch(fieldId) {
                case 1: // LOG_STATUS
                    return LOG_STATUS;
                case 2: // THRESH_NUM
                    return THRESH_NUM;
                case 3: // THRESH_TIME
                    return THRESH_TIME;
                case 4: // LOG_DEFINE
                    return LOG_DEFINE;
                case 5: // LOG_TYPE_DEFINE
                    return LOG_TYPE_DEFINE;
                default:
                    return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception
         * if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            // Turns the null from findByThriftId into an IllegalArgumentException that names the
            // missing id, for callers that cannot go on without a field.
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private final short _thriftId;
        private final String _fieldName;

        _Fields(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return _thriftId;
        }

        public String getFieldName() {
            return _fieldName;
        }
    }

    // isset id assignments
    private static final int __LOGSTATUS_ISSET_ID = 0;
    private static final int __THRESHNUM_ISSET_ID = 1;
    private static final int __THRESHTIME_ISSET_ID = 2;
    /**
     * Bits 0, 1 and 2 of this byte, picked by the ISSET_ID constants, record whether logStatus,
     * threshNum and threshTime were assigned, and the other bits stay unused. For example, after
     * setLogStatus(7) and setThreshTime(0) the byte is 0b101, and unsetLogStatus turns it into
     * 0b100 while logStatus itself still holds 7.
     */
    private byte __isset_bitfield = 0;
    /**
     * Maps each field to its name, requirement level and value type; it is registered with
     * FieldMetaData under LogConf.class so that Thrift helpers can find the struct's layout by
     * class, and it cannot be changed once static initialisation ends.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.LOG_STATUS, new FieldMetaData("logStatus", (byte)3,
                new FieldValueMetaData((byte)8)));
        tmpMap.put(_Fields.THRESH_NUM, new FieldMetaData("threshNum", (byte)3,
                new FieldValueMetaData((byte)8)));
        tmpMap.put(_Fields.THRESH_TIME, new FieldMetaData("threshTime", (byte)3,
                new FieldValueMetaData((byte)8)));
        tmpMap.put(_Fields.LOG_DEFINE, new FieldMetaData("logDefine", (byte)3,
                new FieldValueMetaData((byte)11)));
        tmpMap.put(_Fields.LOG_TYPE_DEFINE, new FieldMetaData("logTypeDefine", (byte)3,
                new FieldValueMetaData((byte)11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(LogConf.class, metaDataMap);
    }

    /**
     * Leaves every int at 0 with its bit cleared and both strings null, so no field counts as set.
     */
    public LogConf() {
    }

    public LogConf(
            int logStatus,
            int threshNum,
            int threshTime,
            String logDefine,
            String logTypeDefine)
    {
        // Unlike the no-arg constructor, this marks all three ints set even when they are passed
        // as 0, while a null string argument still leaves that string unset.
        this();
        this.logStatus = logStatus;
        setLogStatusIsSet(true);
        this.threshNum = threshNum;
        setThreshNumIsSet(true);
        this.threshTime = threshTime;
        setThreshTimeIsSet(true);
        this.logDefine = logDefine;
        this.logTypeDefine = logTypeDefine;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public LogConf(LogConf other) {
        // Copying the whole byte carries over the set or unset state of all three ints along with
        // their values; the strings can share references because Java strings are immutable.
        __isset_bitfield = other.__isset_bitfield;
        this.logStatus = other.logStatus;
        this.threshNum = other.threshNum;
        this.threshTime = other.threshTime;
        if (other.isSetLogDefine()) {
            this.logDefine = other.logDefine;
        }
        if (other.isSetLogTypeDefine()) {
            this.logTypeDefine = other.logTypeDefine;
        }
    }

    public LogConf deepCopy() {
        return new LogConf(this);
    }

    /**
     * Returns the object to the state the no-arg constructor gives: ints zeroed with their bits
     * cleared and both strings nulled.
     */
    @Override
    public void clear() {
        setLogStatusIsSet(false);
        this.logStatus = 0;
        setThreshNumIsSet(false);
        this.threshNum = 0;
        setThreshTimeIsSet(false);
        this.threshTime = 0;
        this.logDefine = null;
        this.logTypeDefine = null;
    }

    public int getLogStatus() {
        return this.logStatus;
    }

    public LogConf setLogStatus(int logStatus) {
        this.logStatus = logStatus;
        setLogStatusIsSet(true);
        return this;
    }

    /**
     * Only the bit is cleared; logStatus keeps its old value, which getLogStatus, getFieldValue,
     * toString and the standard writer still use.
     */
    public void unsetLogStatus() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LOGSTATUS_ISSET_ID);
    }

    /** Returns true if field logStatus is set (has been assigned a value) and false otherwise */
    public boolean isSetLogStatus() {
        return EncodingUtils.testBit(__isset_bitfield, __LOGSTATUS_ISSET_ID);
    }

    public void setLogStatusIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LOGSTATUS_ISSET_ID, value);
    }

    public int getThreshNum() {
        return this.threshNum;
    }

    public LogConf setThreshNum(int threshNum) {
        this.threshNum = threshNum;
        setThreshNumIsSet(true);
        return this;
    }

    public void unsetThreshNum() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __THRESHNUM_ISSET_ID);
    }

    /** Returns true if field threshNum is set (has been assigned a value) and false otherwise */
    public boolean isSetThreshNum() {
        return EncodingUtils.testBit(__isset_bitfield, __THRESHNUM_ISSET_ID);
    }

    public void setThreshNumIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __THRESHNUM_ISSET_ID, value);
    }

    public int getThreshTime() {
        return this.threshTime;
    }

    public LogConf setThreshTime(int threshTime) {
        this.threshTime = threshTime;
        setThreshTimeIsSet(true);
        return this;
    }

    /**
     * As with the other int fields, clearing the bit leaves threshTime's value in place for the
     * getter and the standard writer.
     */
    public void unsetThreshTime() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __THRESHTIME_ISSET_ID);
    }

    /** Returns true if field threshTime is set (has been assigned a value) and false otherwise */
    public boolean isSetThreshTime() {
        return EncodingUtils.testBit(__isset_bitfield, __THRESHTIME_ISSET_ID);
    }

    public void setThreshTimeIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __THRESHTIME_ISSET_ID, value);
    }

    public String getLogDefine() {
        return this.logDefine;
    }

    public LogConf setLogDefine(String logDefine) {
        this.logDefine = logDefine;
        return this;
    }

    public void unsetLogDefine() {
        this.logDefine = null;
    }

    /** Returns true if field logDefine is set (has been assigned a value) and false otherwise */
    public boolean isSetLogDefine() {
        return this.logDefine != null;
    }

    /**
     * Passing true has no effect, because a string only counts as set by being non-null; both
     * readers call this with true right after storing a string, where it changes nothing.
     */
    public void setLogDefineIsSet(boolean value) {
        if (!value) {
            this.logDefine = null;
        }
    }

    public String getLogTypeDefine() {
        return this.logTypeDefine;
    }

    public LogConf setLogTypeDefine(String logTypeDefine) {
        this.logTypeDefine = logTypeDefine;
        return this;
    }

    public void unsetLogTypeDefine() {
        this.logTypeDefine = null;
    }

    /** Returns true if field logTypeDefine is set (has been assigned a value) and false otherwise */
    public boolean isSetLogTypeDefine() {
        return this.logTypeDefine != null;
    }

    /**
     * Follows the same rule as setLogDefineIsSet: only false changes anything, by nulling
     * logTypeDefine.
     */
    public void setLogTypeDefineIsSet(boolean value) {
        if (!value) {
            this.logTypeDefine = null;
        }
    }

    /**
     * A null value unsets the field; otherwise the value is cast to Integer or String depending on
     * the field, so a value of the wrong type throws ClassCastException, and the int setters also
     * mark their field set.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case LOG_STATUS:
                if (value == null) {
                    unsetLogStatus();
                } else {
                    setLogStatus((Integer)value);
                }
                break;

            case THRESH_NUM:
                if (value == null) {
                    unsetThreshNum();
                } else {
                    setThreshNum((Integer)value);
                }
                break;

            case THRESH_TIME:
                if (value == null) {
                    unsetThreshTime();
                } else {
                    setThreshTime((Integer)value);
                }
                break;

            case LOG_DEFINE:
                if (value == null) {
                    unsetLogDefine();
                } else {
                    setLogDefine((String)value);
                }
                break;

            case LOG_TYPE_DEFINE:
                if (value == null) {
                    unsetLogTypeDefine();
                } else {
                    setLogTypeDefine((String)value);
                }
                break;

        }
    }

    /**
     * Ints are boxed and returned whether or not they are set, so an unset int reads back as its
     * current value rather than null; unset strings come back as null.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case LOG_STATUS:
                return Integer.valueOf(getLogStatus());

            case THRESH_NUM:
                return Integer.valueOf(getThreshNum());

            case THRESH_TIME:
                return Integer.valueOf(getThreshTime());

            case LOG_DEFINE:
                return getLogDefine();

            case LOG_TYPE_DEFINE:
                return getLogTypeDefine();

        }
        // All five constants return above, so this is reached only if _Fields gains a constant
        // with no case here; a null field fails earlier, at the switch, with NullPointerException.
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(_Fields field) {
        // Null is rejected explicitly here with IllegalArgumentException, while getFieldValue and
        // setFieldValue leave it to the switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case LOG_STATUS:
                return isSetLogStatus();
            case THRESH_NUM:
                return isSetThreshNum();
            case THRESH_TIME:
                return isSetThreshTime();
            case LOG_DEFINE:
                return isSetLogDefine();
            case LOG_TYPE_DEFINE:
                return isSetLogTypeDefine();
        }
        throw new IllegalStateException();
    }

    /**
     * Hands any LogConf to the typed overload; null and objects of other types are never equal.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof LogConf)
            return this.equals((LogConf)that);
        return false;
    }

    /**
     * The three ints are compared by value with their isset bits ignored, so an instance with
     * logStatus unset and one with logStatus set to the same number are equal. Each string must be
     * null in both or non-null and equal in both; for example, logDefine null against "a" is
     * unequal.
     */
    public boolean equals(LogConf that) {
        if (that == null)
            return false;

        // Ints are always treated as present, so this block comes down to comparing the two
        // values.
        boolean this_present_logStatus = true;
        boolean that_present_logStatus = true;
        if (this_present_logStatus || that_present_logStatus) {
            if (!(this_present_logStatus && that_present_logStatus))
                return false;
            if (this.logStatus != that.logStatus)
                return false;
        }

        boolean this_present_threshNum = true;
        boolean that_present_threshNum = true;
        if (this_present_threshNum || that_present_threshNum) {
            if (!(this_present_threshNum && that_present_threshNum))
                return false;
            if (this.threshNum != that.threshNum)
                return false;
        }

        boolean this_present_threshTime = true;
        boolean that_present_threshTime = true;
        if (this_present_threshTime || that_present_threshTime) {
            if (!(this_present_threshTime && that_present_threshTime))
                return false;
            if (this.threshTime != that.threshTime)
                return false;
        }

        // Presence here means non-null, which also keeps the equals call below from running on a
        // null logDefine.
        boolean this_present_logDefine = true && this.isSetLogDefine();
        boolean that_present_logDefine = true && that.isSetLogDefine();
        if (this_present_logDefine || that_present_logDefine) {
            if (!(this_present_logDefine && that_present_logDefine))
                return false;
            if (!this.logDefine.equals(that.logDefine))
                return false;
        }

        boolean this_present_logTypeDefine = true && this.isSetLogTypeDefine();
        boolean that_present_logTypeDefine = true && that.isSetLogTypeDefine();
        if (this_present_logTypeDefine || that_present_logTypeDefine) {
            if (!(this_present_logTypeDefine && that_present_logTypeDefine))
                return false;
            if (!this.logTypeDefine.equals(that.logTypeDefine))
                return false;
        }

        return true;
    }

    /**
     * Hashes a list holding a presence flag followed by the value for each field in id order,
     * mirroring equals: ints always add their value and strings add theirs only when non-null, so
     * objects that are equal get equal hashes.
     */
    @Override
    public int hashCode() {
        List<Object> list = new ArrayList<Object>();

        boolean present_logStatus = true;
        list.add(present_logStatus);
        if (present_logStatus)
            list.add(logStatus);

        boolean present_threshNum = true;
        list.add(present_threshNum);
        if (present_threshNum)
            list.add(threshNum);

        boolean present_threshTime = true;
        list.add(present_threshTime);
        if (present_threshTime)
            list.add(threshTime);

        boolean present_logDefine = true && (isSetLogDefine());
        list.add(present_logDefine);
        if (present_logDefine)
            list.add(logDefine);

        boolean present_logTypeDefine = true && (isSetLogTypeDefine());
        list.add(present_logTypeDefine);
        if (present_logTypeDefine)
            list.add(logTypeDefine);

        return list.hashCode();
    }

    /**
     * Orders field by field in id order, first on whether the field is set and then on its value,
     * returning the first non-zero result. Boolean ordering puts unset before set: this with
     * threshNum unset against other with it set gives false.compareTo(true), a negative result,
     * before any value is read. Unlike equals, the isset bits of the ints count here.
     */
    @Override
    public int compareTo(LogConf other) {
        // Objects of different runtime classes, which can only arise with subclasses, are ordered
        // by class name instead of by field.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        lastComparison = Boolean.valueOf(isSetLogStatus()).compareTo(other.isSetLogStatus());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLogStatus()) {
            // Values are compared only when both sides are set, since the check above has already
            // returned whenever the set states differ.
            lastComparison = TBaseHelper.compareTo(this.logStatus, other.logStatus);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetThreshNum()).compareTo(other.isSetThreshNum());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetThreshNum()) {
            lastComparison = TBaseHelper.compareTo(this.threshNum, other.threshNum);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetThreshTime()).compareTo(other.isSetThreshTime());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetThreshTime()) {
            lastComparison = TBaseHelper.compareTo(this.threshTime, other.threshTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLogDefine()).compareTo(other.isSetLogDefine());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLogDefine()) {
            lastComparison = TBaseHelper.compareTo(this.logDefine, other.logDefine);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLogTypeDefine()).compareTo(other.isSetLogTypeDefine());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLogTypeDefine()) {
            lastComparison = TBaseHelper.compareTo(this.logTypeDefine, other.logTypeDefine);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Picks the scheme from the protocol's own getScheme: a TTupleProtocol leads to
     * LogConfTupleScheme and other protocols to LogConfStandardScheme, with a new scheme object
     * built on each call.
     */
    public void read(TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Prints ints whether set or not and absent strings as null; because first is made false
     * before each check, every field after the first gets a leading comma, giving for example
     * LogConf(logStatus:1, threshNum:0, threshTime:5, logDefine:null, logTypeDefine:x).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LogConf(");
        boolean first = true;

        sb.append("logStatus:");
        sb.append(this.logStatus);
        first = false;
        if (!first) sb.append(", ");
        sb.append("threshNum:");
        sb.append(this.threshNum);
        first = false;
        if (!first) sb.append(", ");
        sb.append("threshTime:");
        sb.append(this.threshTime);
        first = false;
        if (!first) sb.append(", ");
        sb.append("logDefine:");
        if (this.logDefine == null) {
            sb.append("null");
        } else {
            sb.append(this.logDefine);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("logTypeDefine:");
        if (this.logTypeDefine == null) {
            sb.append("null");
        } else {
            sb.append(this.logTypeDefine);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * No field is checked, so both schemes read and write any mix of set and unset fields.
     */
    public void validate() throws TException {
    }

    /**
     * Encodes the struct with TCompactProtocol straight onto the object stream, which goes through
     * the standard scheme; a TException is wrapped in IOException to fit what Java serialization
     * allows here.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // it doesn't seem like you should have to do this, but java serialization is wacky, and doesn't call the default constructor.
            __isset_bitfield = 0;
            // Fields absent from the stream keep the Java defaults, 0 or null, because reading
            // only assigns the fields it finds.
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    private static class LogConfStandardSchemeFactory implements SchemeFactory {
        public LogConfStandardScheme getScheme() {
            return new LogConfStandardScheme();
        }
    }

    private static class LogConfStandardScheme extends StandardScheme<LogConf> {

        /**
         * Reads tagged fields in any order until a STOP marker. An unknown id, or a known id whose
         * wire type differs from the expected one, is skipped, so data carrying extra or mistyped
         * fields still decodes. Nothing is cleared first, so reading into a used object keeps any
         * field the stream does not carry.
         */
        public void read(TProtocol iprot, LogConf struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true)
            {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: // LOG_STATUS
                        if (schemeField.type == TType.I32) {
                            // Setting the bit here is what lets a logStatus sent as 0 be told
                            // apart from one that was never sent.
                            struct.logStatus = iprot.readI32();
                            struct.setLogStatusIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // THRESH_NUM
                        if (schemeField.type == TType.I32) {
                            struct.threshNum = iprot.readI32();
                            struct.setThreshNumIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // THRESH_TIME
                        if (schemeField.type == TType.I32) {
                            struct.threshTime = iprot.readI32();
                            struct.setThreshTimeIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4: // LOG_DEFINE
                        if (schemeField.type == TType.STRING) {
                            struct.logDefine = iprot.readString();
                            struct.setLogDefineIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5: // LOG_TYPE_DEFINE
                        if (schemeField.type == TType.STRING) {
                            struct.logTypeDefine = iprot.readString();
                            struct.setLogTypeDefineIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            struct.validate();
        }

        /**
         * All three ints are written every time, even when unset, whereas each string is written
         * only when non-null; the field stop marker is what ends the reader's loop.
         */
        public void write(TProtocol oprot, LogConf struct) throws TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            oprot.writeFieldBegin(LOG_STATUS_FIELD_DESC);
            oprot.writeI32(struct.logStatus);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(THRESH_NUM_FIELD_DESC);
            oprot.writeI32(struct.threshNum);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(THRESH_TIME_FIELD_DESC);
            oprot.writeI32(struct.threshTime);
            oprot.writeFieldEnd();
            if (struct.logDefine != null) {
                oprot.writeFieldBegin(LOG_DEFINE_FIELD_DESC);
                oprot.writeString(struct.logDefine);
                oprot.writeFieldEnd();
            }
            if (struct.logTypeDefine != null) {
                oprot.writeFieldBegin(LOG_TYPE_DEFINE_FIELD_DESC);
                oprot.writeString(struct.logTypeDefine);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class LogConfTupleSchemeFactory implements SchemeFactory {
        public LogConfTupleScheme getScheme() {
            return new LogConfTupleScheme();
        }
    }

    private static class LogConfTupleScheme extends TupleScheme<LogConf> {

        @Override
        public void write(TProtocol prot, LogConf struct) throws TException {
            // The tuple format relies on TTupleProtocol's bit-set methods, so prot must be one or
            // the cast throws ClassCastException.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // Bit i marks the field with id i+1 as present. For example, with logStatus and
            // logDefine set, bits 0 and 3 are on, and only the logStatus and logDefine values
            // follow the bit set; unlike the standard writer, unset ints are left out.
            BitSet optionals = new BitSet();
            if (struct.isSetLogStatus()) {
                optionals.set(0);
            }
            if (struct.isSetThreshNum()) {
                optionals.set(1);
            }
            if (struct.isSetThreshTime()) {
                optionals.set(2);
            }
            if (struct.isSetLogDefine()) {
                optionals.set(3);
            }
            if (struct.isSetLogTypeDefine()) {
                optionals.set(4);
            }
            // Values follow with no tags, in the field order the reader expects, so both ends must
            // agree on that order and on the width of 5.
            oprot.writeBitSet(optionals, 5);
            if (struct.isSetLogStatus()) {
                oprot.writeI32(struct.logStatus);
            }
            if (struct.isSetThreshNum()) {
                oprot.writeI32(struct.threshNum);
            }
            if (struct.isSetThreshTime()) {
                oprot.writeI32(struct.threshTime);
            }
            if (struct.isSetLogDefine()) {
                oprot.writeString(struct.logDefine);
            }
            if (struct.isSetLogTypeDefine()) {
                oprot.writeString(struct.logTypeDefine);
            }
        }

        @Override
        public void read(TProtocol prot, LogConf struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Reads the five-bit presence set, then one value per set bit in id order; fields
            // whose bit is off are left untouched on struct.
            BitSet incoming = iprot.readBitSet(5);
            if (incoming.get(0)) {
                struct.logStatus = iprot.readI32();
                struct.setLogStatusIsSet(true);
            }
            if (incoming.get(1)) {
                struct.threshNum = iprot.readI32();
                struct.setThreshNumIsSet(true);
            }
            if (incoming.get(2)) {
                struct.threshTime = iprot.readI32();
                struct.setThreshTimeIsSet(true);
            }
            if (incoming.get(3)) {
                struct.logDefine = iprot.readString();
                struct.setLogDefineIsSet(true);
            }
            if (incoming.get(4)) {
                struct.logTypeDefine = iprot.readString();
                struct.setLogTypeDefineIsSet(true);
            }
        }
    }

}
