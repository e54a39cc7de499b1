/*
 * Wraps one list of strings for the same tagged JCE encoding. writeTo writes the list under tag 0,
 * and readFrom reads it back from tag 0 as required, using cache_blackList as the element sample.
 * equals compares the list alone, and the display methods render it as text.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class BlackListConfig extends JceStruct implements Cloneable {

    /**
     * A one-element list of an empty string, set up in the static block, giving the decoder a
     * String element to match when reading tag 0.
     */
    static ArrayList<String> cache_blackList;
    public ArrayList<String> blackList;

    /**
     * The list starts null, so writeTo on a fresh instance passes null to the stream.
     */
    public BlackListConfig() {
        this.blackList = null;
    }

    public BlackListConfig(ArrayList<String> blackList) {
        this.blackList = blackList;
    }

    public ArrayList<String> getBlackList() {
        return this.blackList;
    }

    public void setBlackList(ArrayList<String> blackList) {
        this.blackList = blackList;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlackListConfig)) {
            return false;
        }
        BlackListConfig other = (BlackListConfig) o;
        // Equality rests on the list alone; a non-BlackListConfig or null argument gives false.
        return (JceUtil.equals(this.blackList, other.blackList));
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Tag 0 must match the tag read in readFrom; changing one without the other breaks
        // decoding of stored or sent data.
        jceOutputStream.write(this.blackList, 0);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The required flag is true, so tag 0 must be present in the input.
        this.blackList = ((ArrayList<String>) jceInputStream.read(cache_blackList, 0, true));
    }

    @Override
    public void display(StringBuilder stringBuilder, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(stringBuilder, level);
        jceDisplayer.display(this.blackList, "blackList");
    }

    @Override
    public void displaySimple(StringBuilder stringBuilder, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(stringBuilder, level);
        // The only field passes false, as the last field does in the other display methods.
        jceDisplayer.displaySimple(this.blackList, false);
    }

    public String className() {
        return "SDKSys.BlackListConfig";
    }

    public String fullClassName() {
        return "com.tencent.tmdownloader.internal.protocol.SDKSys.BlackListConfig";
    }

    static {
        // Runs once when the class loads, before any readFrom call can use the sample.
        cache_blackList = new ArrayList<>();
        cache_blackList.add("");
    }
}
