/*
 * Models a master's home page profile. The entity holds one MasterHomePageResult, which gathers
 * identity, location, counters, timestamps and nested objects for grading, sharing, services and
 * three consultation settings. The nested classes are static, so each can be created and
 * serialized without an outer instance. Every accessor reads or writes one field directly, and
 * nothing is computed or validated. Absent data therefore shows up as Java's initial values: 0,
 * 0.0 or null.
 */
package com.loopj.http.entity;

import com.loopj.http.data.AnswerBean;

import java.io.Serializable;
import java.util.List;

public class MasterHomePage extends BaseEntity {

    /**
     * Null until set; getResult hands back this same object, so changes made through it are seen
     * by every holder of this entity.
     */
    private MasterHomePageResult result;

    public MasterHomePageResult getResult() {
        return result;
    }

    public void setResult(MasterHomePageResult result) {
        this.result = result;
    }

    /**
     * No serialVersionUID is declared here, so Java derives one from the class shape. Adding,
     * removing or retyping a field changes it, and previously serialized forms will then fail to
     * load.
     */
    public static class MasterHomePageResult implements Serializable {

        /**
         * Identifiers such as uid, hash_uid, province_id and city_id are strings. Compare them
         * with equals, not ==, since == only tests object identity.
         */
        private String uid;
        private String realname;
        private String title;
        private String id_card_image;
        private String qualification_image;
        private String mem;
        private String work_age;
        private String qq;
        /**
         * lng and lat are strings while distance is a double, so parse the coordinates before any
         * arithmetic. Double.parseDouble throws NumberFormatException on malformed text and
         * NullPointerException when the field is unset.
         */
        private String lng;
        private String lat;
        private String hash_uid;
        private String mobile;
        private String name;
        private String avatar_file;
        private String province_id;
        private String city_id;
        /**
         * Int flags and counters start at 0 when never set, so a missing value cannot be told
         * apart from a real zero.
         */
        private int status;
        private int inviter;
        private int verify_count;
        private int invite_count;
        private int score_num;// 成就
        private int is_expert;// 专家认证
        private int good_count;

        /**
         * These counters are plain ints with no bounds checks. A negative value is stored as
         * given, and so is a deleted count larger than the answer count.
         */
        private int my_answer_count;
        private int my_deleted_answer_count;
        private int has_follow;
        private int answer_count;
        private int agree_count;
        private int user_type;
        private int verified_status;
        private int verified_type;

        /**
         * Times are kept as longs. This class fixes neither their unit nor their epoch, so check
         * what the producer sends before formatting them.
         */
        private long start_time;
        private long created_at;
        private long updated_at;
        private long verify_time;
        private long last_answered_at;
        /**
         * goodratio and score are strings even where they read as numbers. Parse them before
         * ordering, because string order differs from numeric order: "9" sorts after "10".
         */
        private String goodratio;
        private String score;
        /**
         * distance starts at 0.0 when unset, which looks the same as a real distance of zero.
         */
        private double distance;
        private String avatar_file_small;
        private String avatar_file_big;
        private String respond_time;
        /**
         * Nested objects here and below are null until set, so read through them only after a null
         * check.
         */
        private GradeInfo grade_info;
        /**
         * These two figures are strings as well, so any ratio or count math needs parsing first.
         */
        private String last_week_answers_count;
        private String call_completion_ratio;
        private ShareInfo share_info;
        /**
         * The element type is AnswerBean.MasterServiceItem. A null list means the value was never
         * set, which differs from an empty list.
         */
        private List<AnswerBean.MasterServiceItem> services;
        private int sex;
        /**
         * Despite its name, this holds a TelCslDetail.MasterVerifyInfo object rather than text.
         */
        private TelCslDetail.MasterVerifyInfo qcds_title;
        /**
         * A list of strings, null until set; getMem_brand returns the same list instance.
         */
        private List<String> mem_brand;
        /**
         * Stored as an int flag, not a boolean. Any int value is accepted, and 0 is also what an
         * unset value reads as.
         */
        private int is_local_mechanic;
        /**
         * The three fields are separate MasterHomePageService objects, each with its own open flag
         * and money. Any of them may be null.
         */
        private MasterHomePageService txt_ask; // 分别是语音、文字、电话咨询的参数
        private MasterHomePageService tel_ask;
        private MasterHomePageService service;

        public int getIs_local_mechanic() {
            return is_local_mechanic;
        }

        public void setIs_local_mechanic(int is_local_mechanic) {
            this.is_local_mechanic = is_local_mechanic;
        }

        public GradeInfo getGrade_info() {
            return grade_info;
        }

        public void setGrade_info(GradeInfo grade_info) {
            this.grade_info = grade_info;
        }

        public String getLast_week_answers_count() {
            return last_week_answers_count;
        }

        public void setLast_week_answers_count(String last_week_answers_count) {
            this.last_week_answers_count = last_week_answers_count;
        }

        public String getRespond_time() {
            return respond_time;
        }

        public void setRespond_time(String respond_time) {
            this.respond_time = respond_time;
        }

        public String getCall_completion_ratio() {
            return call_completion_ratio;
        }

        public void setCall_completion_ratio(String call_completion_ratio) {
            this.call_completion_ratio = call_completion_ratio;
        }

        public ShareInfo getShare_info() {
            return share_info;
        }

        public void setShare_info(ShareInfo share_info) {
            this.share_info = share_info;
        }

        /**
         * Returns the stored list itself, not a copy, so adding or removing items through the
         * result changes this object.
         */
        public List<AnswerBean.MasterServiceItem> getServices() {
            return services;
        }

        public void setServices(List<AnswerBean.MasterServiceItem> services) {
            this.services = services;
        }

        public TelCslDetail.MasterVerifyInfo getQcds_title() {
            return qcds_title;
        }

        public void setQcds_title(TelCslDetail.MasterVerifyInfo qcds_title) {
            this.qcds_title = qcds_title;
        }

        public List<String> getMem_brand() {
            return mem_brand;
        }

        public void setMem_brand(List<String> mem_brand) {
            this.mem_brand = mem_brand;
        }

        public String getAvatar_file_small() {
            return avatar_file_small;
        }

        public void setAvatar_file_small(String avatar_file_small) {
            this.avatar_file_small = avatar_file_small;
        }

        public String getAvatar_file_big() {
            return avatar_file_big;
        }

        public void setAvatar_file_big(String avatar_file_big) {
            this.avatar_file_big = avatar_file_big;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId_card_image() {
            return id_card_image;
        }

        public void setId_card_image(String id_card_image) {
            this.id_card_image = id_card_image;
        }

        public String getQualification_image() {
            return qualification_image;
        }

        public void setQualification_image(String qualification_image) {
            this.qualification_image = qualification_image;
        }

        public String getMem() {
            return mem;
        }

        public void setMem(String mem) {
            this.mem = mem;
        }

        public String getWork_age() {
            return work_age;
        }

        public void setWork_age(String work_age) {
            this.work_age = work_age;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getHash_uid() {
            return hash_uid;
        }

        public void setHash_uid(String hash_uid) {
            this.hash_uid = hash_uid;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar_file() {
            return avatar_file;
        }

        public void setAvatar_file(String avatar_file) {
            this.avatar_file = avatar_file;
        }

        public String getProvince_id() {
            return province_id;
        }

        public void setProvince_id(String province_id) {
            this.province_id = province_id;
        }

        public String getCity_id() {
            return city_id;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getInviter() {
            return inviter;
        }

        public void setInviter(int inviter) {
            this.inviter = inviter;
        }

        public int getVerify_count() {
            return verify_count;
        }

        public void setVerify_count(int verify_count) {
            this.verify_count = verify_count;
        }

        public int getInvite_count() {
            return invite_count;
        }

        public void setInvite_count(int invite_count) {
            this.invite_count = invite_count;
        }

        public int getScore_num() {
            return score_num;
        }

        public void setScore_num(int score_num) {
            this.score_num = score_num;
        }

        public int getIs_expert() {
            return is_expert;
        }

        public void setIs_expert(int is_expert) {
            this.is_expert = is_expert;
        }

        public int getGood_count() {
            return good_count;
        }

        public void setGood_count(int good_count) {
            this.good_count = good_count;
        }

        public int getMy_answer_count() {
            return my_answer_count;
        }

        public void setMy_answer_count(int my_answer_count) {
            this.my_answer_count = my_answer_count;
        }

        public int getMy_deleted_answer_count() {
            return my_deleted_answer_count;
        }

        public void setMy_deleted_answer_count(int my_deleted_answer_count) {
            this.my_deleted_answer_count = my_deleted_answer_count;
        }

        public int getHas_follow() {
            return has_follow;
        }

        public void setHas_follow(int has_follow) {
            this.has_follow = has_follow;
        }

        public int getAnswer_count() {
            return answer_count;
        }

        public void setAnswer_count(int answer_count) {
            this.answer_count = answer_count;
        }

        public int getAgree_count() {
            return agree_count;
        }

        public void setAgree_count(int agree_count) {
            this.agree_count = agree_count;
        }

        public int getUser_type() {
            return user_type;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public int getVerified_status() {
            return verified_status;
        }

        public void setVerified_status(int verified_status) {
            this.verified_status = verified_status;
        }

        public int getVerified_type() {
            return verified_type;
        }

        public void setVerified_type(int verified_type) {
            this.verified_type = verified_type;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        /**
         * Long getters return 0 when the value was never set, so treat 0 as "unknown" before
         * converting it to a date.
         */
        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public long getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(long updated_at) {
            this.updated_at = updated_at;
        }

        public long getVerify_time() {
            return verify_time;
        }

        public void setVerify_time(long verify_time) {
            this.verify_time = verify_time;
        }

        public long getLast_answered_at() {
            return last_answered_at;
        }

        public void setLast_answered_at(long last_answered_at) {
            this.last_answered_at = last_answered_at;
        }

        /**
         * Returns the raw double with no rounding, so format it before showing it.
         */
        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public String getGoodratio() {
            return goodratio;
        }

        public void setGoodratio(String goodratio) {
            this.goodratio = goodratio;
        }

        /**
         * May return null; check for null before calling getOpen or getMoney on the result, or a
         * NullPointerException follows.
         */
        public MasterHomePageService getTxt_ask() {
            return txt_ask;
        }

        public void setTxt_ask(MasterHomePageService txt_ask) {
            this.txt_ask = txt_ask;
        }

        /**
         * Same null rule as getTxt_ask; this object is held apart from the other two, so changing
         * one leaves the others untouched.
         */
        public MasterHomePageService getTel_ask() {
            return tel_ask;
        }

        public void setTel_ask(MasterHomePageService tel_ask) {
            this.tel_ask = tel_ask;
        }

        /**
         * Third consultation setting, stored in its own field and returned by reference like the
         * other two.
         */
        public MasterHomePageService getService() {
            return service;
        }

        public void setService(MasterHomePageService service) {
            this.service = service;
        }

    }

    /**
     * 分别是语音、文字、电话咨询的参数
     */
    public static class MasterHomePageService implements Serializable {
        /**
         * 是否开启该项咨询: 0:否1:是
         */
        private int open;
        /**
         * 采纳价格
         */
        private double money;

        /**
         * Returns 0 both when the consultation is off and when the value was never set. The field
         * note allows only 0 and 1, but nothing here enforces that.
         */
        public int getOpen() {
            return open;
        }

        public void setOpen(int open) {
            this.open = open;
        }

        /**
         * money is a double, so sums can pick up binary rounding: 0.1 + 0.2 gives
         * 0.30000000000000004. Round before display or comparison.
         */
        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }
    }

    /**
     * Four share strings, each null until set. The class is static and declares no
     * serialVersionUID, so its derived id changes whenever its fields change.
     */
    public static class ShareInfo implements Serializable {

        /**
         * url and pic are stored as plain strings with no format check, so callers must handle
         * empty or malformed values.
         */
        private String url;
        private String pic;
        private String title;
        private String description;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

}
