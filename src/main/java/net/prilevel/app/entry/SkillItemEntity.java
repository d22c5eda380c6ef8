/*
 * Holds one skill card for a user. The first fields describe the skill and its service times, and
 * a second group, from card_id on, holds the application form with its status, images and voice
 * fields. Every field is public. Only some of them have a getter and setter pair, and each pair
 * just reads or replaces the field. Among the fields with no accessor are name, avatar, durtion
 * and the card_img, card_voice and game_img paths, so callers use those fields directly. Nothing
 * is checked or copied, so the entity holds exactly what the caller or the filler put in.
 */
package net.prilevel.app.entry;

import java.io.Serializable;
import java.util.List;

public class SkillItemEntity implements Serializable {

    public String name;
    public String service_time;      //服务时间
    public String service_week;      //服务周
    public String avatar;
    public List<String> s_figure;      //技能形象
    public String dan;
    public String specialties;          //技能专长
    public String roles;                //角色
    public String ranks;                //徽章
    /**
     * price is kept as a String, so any arithmetic needs parsing by the caller.
     */
    public String price;
    public int durtion = 0;         //默认是0
    public String tags;
    /**
     * The field is spelled lable, and its getter and setter keep that spelling.
     */
    public LabelEntity lable;
    public String user_id;
    public String unit;
    //主播技能申请表
    public int card_id;
    /**
     * p_status is a plain int with no range check; it is 0 until it is set.
     */
    public int p_status;
    public String play_time;
    public String p_id;
    public String p_desc;
    public List<String> p_image;
    public String p_title;
    public String card_img;
    public String card_img_path;
    public String card_voice;
    public String card_voice_path;
    public String game_img_path;


    public String getDan() {
        return dan;
    }

    public void setDan(String dan) {
        this.dan = dan;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also show in this entity.
     */
    public List<String> getP_image() {
        return p_image;
    }

    /**
     * Keeps the caller's list as given; later changes to that list show here too.
     */
    public void setP_image(List<String> p_image) {
        this.p_image = p_image;
    }

    public String getRanks() {
        return ranks;
    }

    public void setRanks(String ranks) {
        this.ranks = ranks;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public List<String> getS_figure() {
        return s_figure;
    }

    /**
     * Like setP_image, this keeps the caller's list as given rather than a copy.
     */
    public void setS_figure(List<String> s_figure) {
        this.s_figure = s_figure;
    }

    public String getService_time() {
        return service_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public String getService_week() {
        return service_week;
    }

    public void setService_week(String service_week) {
        this.service_week = service_week;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPlay_time() {
        return play_time;
    }

    public void setPlay_time(String play_time) {
        this.play_time = play_time;
    }

    public int getP_status() {
        return p_status;
    }

    public void setP_status(int p_status) {
        this.p_status = p_status;
    }

    public String getP_desc() {
        return p_desc;
    }

    public void setP_desc(String p_desc) {
        this.p_desc = p_desc;
    }

    public LabelEntity getLable() {
        return lable;
    }

    public void setLable(LabelEntity lable) {
        this.lable = lable;
    }

    public String getP_title() {
        return p_title;
    }

    public void setP_title(String p_title) {
        this.p_title = p_title;
    }

    public String getSpecialties() {
        return specialties;
    }

    public void setSpecialties(String specialties) {
        this.specialties = specialties;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * user_id is a String, not an int.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
