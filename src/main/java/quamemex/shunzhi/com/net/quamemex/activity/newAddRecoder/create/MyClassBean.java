/*
 * Carries one class or member entry for MyClassAdapter, with className and classId for classes and
 * userName and checkId for members. toString prints only some of the fields.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder.create;

public class MyClassBean {
   public String gredaName;
   public String invitationCode;
   public int classId;
   public int id;
   public int userType;
   public String className;
   public String checkId;
   public String userName;
   public int studentCount;

   @Override
   public String toString() {
      return "MyClassBean{" +
              "classId=" + classId +
              ", id=" + id +
              ", userName='" + userName + '\'' +
              ", userType=" + userType +
              ", checkId='" + checkId + '\'' +
              ", studentCount=" + studentCount +
              '}';
   }
}
