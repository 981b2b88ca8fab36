/*
 * Plain holder pairing a date string with a score string; toString prints both quoted.
 */
package quamemex.shunzhi.com.net.quamemex.activity.qiandao.bean;

public class QianDaoDates {

    public String date;
    public String score;

    @Override
    public String toString() {
        return "QianDaoDates{" +
                "date='" + date + '\'' +
                ", score='" + score + '\'' +
                '}';
    }
}
