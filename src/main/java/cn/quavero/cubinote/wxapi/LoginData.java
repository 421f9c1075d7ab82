/*
 * Holds a system date string and a Parameter together as a BaseData object; the constructor sets
 * both, and the getters and setters read or replace either one.
 */
package cn.quavero.cubinote.wxapi;

import cn.quavero.cubinote.data.BaseData;

public class LoginData extends BaseData {

    String sysDate;
    Parameter parameter;

    public LoginData(String sysDate, Parameter parameter){
        this.sysDate = sysDate;
        this.parameter = parameter;
    }

    public String getSysDate() {
        return sysDate;
    }

    public void setSysDate(String sysDate) {
        this.sysDate = sysDate;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }
}
