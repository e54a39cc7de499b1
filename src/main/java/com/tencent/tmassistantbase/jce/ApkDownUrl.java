/*
 * Holds a download record (a type byte, a list of URLs, and an MD5, URL and size for a diff) that
 * the JCE stream classes can encode and decode. writeTo and readFrom map the fields to tags 0 to 4
 * in the same order, so the two must change together. display and displaySimple render the same
 * fields as text. The static cache_urlList is passed to the decoder as the sample for the list
 * field.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ApkDownUrl extends JceStruct implements Cloneable {

    /**
     * A one-element list of an empty string, built in the static block, giving the decoder a
     * String element to match when reading tag 1.
     */
    static ArrayList<String> cache_urlList;
    public byte type;
    public ArrayList<String> urlList;
    public String diffApkMd5;
    public String diffApkUrl;
    public long diffFileSize;

    /**
     * urlList starts null, while the strings start empty, so writeTo on a fresh instance still
     * writes tags 2 and 3.
     */
    public ApkDownUrl() {
        this.type = 0;
        this.urlList = null;
        this.diffApkMd5 = "";
        this.diffApkUrl = "";
        this.diffFileSize = 0L;
    }

    public ApkDownUrl(byte type, ArrayList<String> urlList, String diffApkMd5, String diffApkUrl, long diffFileSize) {
        this.type = type;
        this.urlList = urlList;
        this.diffApkMd5 = diffApkMd5;
        this.diffApkUrl = diffApkUrl;
        this.diffFileSize = diffFileSize;
    }

    public byte getType() {
        return this.type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public ArrayList<String> getUrlList() {
        return this.urlList;
    }

    public void setUrlList(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    public String getDiffApkMd5() {
        return this.diffApkMd5;
    }

    public void setDiffApkMd5(String diffApkMd5) {
        this.diffApkMd5 = diffApkMd5;
    }

    public String getDiffApkUrl() {
        return this.diffApkUrl;
    }

    public void setDiffApkUrl(String diffApkUrl) {
        this.diffApkUrl = diffApkUrl;
    }

    public long getDiffFileSize() {
        return this.diffFileSize;
    }

    public void setDiffFileSize(long diffFileSize) {
        this.diffFileSize = diffFileSize;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ApkDownUrl)) {
            return false;
        }
        ApkDownUrl other = (ApkDownUrl) o;
        // Two records are equal only when all five fields match; a non-ApkDownUrl or null argument
        // gives false.
        return (JceUtil.equals(this.type, other.type))
                && (JceUtil.equals(this.urlList, other.urlList))
                && (JceUtil.equals(this.diffApkMd5, other.diffApkMd5))
                && (JceUtil.equals(this.diffApkUrl, other.diffApkUrl))
                && (JceUtil.equals(this.diffFileSize, other.diffFileSize));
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
        // Tag numbers here must match readFrom. The diff MD5 and diff URL are skipped when null,
        // so tags 2 and 3 can be absent, which readFrom allows because it reads them with the
        // required flag false.
        jceOutputStream.write(this.type, 0);
        jceOutputStream.write(this.urlList, 1);
        if (null != this.diffApkMd5) {
            jceOutputStream.write(this.diffApkMd5, 2);
        }
        if (null != this.diffApkUrl) {
            jceOutputStream.write(this.diffApkUrl, 3);
        }
        jceOutputStream.write(this.diffFileSize, 4);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Tags 0 and 1 are read with the required flag true, while tags 2 to 4 pass false; the
        // current field values act as type samples for the primitive reads.
        this.type = jceInputStream.read(this.type, 0, true);
        this.urlList = ((ArrayList<String>) jceInputStream.read(cache_urlList, 1, true));
        // If tag 2 or 3 is absent, the library's default for optional strings replaces the current
        // field value.
        this.diffApkMd5 = jceInputStream.readString(2, false);
        this.diffApkUrl = jceInputStream.readString(3, false);
        this.diffFileSize = jceInputStream.read(this.diffFileSize, 4, false);
    }

    @Override
    public void display(StringBuilder stringBuilder, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(stringBuilder, level);
        jceDisplayer.display(this.type, "type");
        jceDisplayer.display(this.urlList, "urlList");
        jceDisplayer.display(this.diffApkMd5, "diffApkMd5");
        jceDisplayer.display(this.diffApkUrl, "diffApkUrl");
        jceDisplayer.display(this.diffFileSize, "diffFileSize");
    }

    @Override
    public void displaySimple(StringBuilder stringBuilder, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(stringBuilder, level);
        // Every field passes true except the last, which passes false.
        jceDisplayer.displaySimple(this.type, true);
        jceDisplayer.displaySimple(this.urlList, true);
        jceDisplayer.displaySimple(this.diffApkMd5, true);
        jceDisplayer.displaySimple(this.diffApkUrl, true);
        jceDisplayer.displaySimple(this.diffFileSize, false);
    }

    public String className() {
        return "SDKSys.ApkDownUrl";
    }

    public String fullClassName() {
        return "com.tencent.tmdownloader.internal.protocol.SDKSys.ApkDownUrl";
    }

    static {
        // The empty string is only an element sample for decoding and is never returned by this
        // class's getters.
        cache_urlList = new ArrayList<>();
        cache_urlList.add("");
    }
}
