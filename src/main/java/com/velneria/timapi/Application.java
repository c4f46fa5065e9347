/*
 * Holds an aid string and its label in final fields. Both are stored as passed and may be null,
 * and toString wraps each in single quotes.
 */
package com.velneria.timapi;

public class Application {

    private final String aid ;
    private final String label ;

    public Application(String aid, String label) {
        this.aid = aid;
        this.label = label;
    }

    public String getAid() {
        return aid;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName()).append("(");
        sb.append("aid='").append(aid).append('\'');
        sb.append(" label='").append(label).append('\'');
        sb.append(")");
        return sb.toString();
    }
}
