/*
 * Carries one appointment booking: the customer, the person's name, hospital, department, doctor,
 * time, phone number, illness description, three Integer options, free text and a State. The State
 * enum pairs each status with display text and a number from 1 to 5. StateAdapter makes Gson read
 * and write that number in place of the constant name, and main shows how to register it.
 * Instances are Serializable and can be copied with clone.
 */
package com.drataza.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * 预约信息实体类
 */

public class ReserveBo implements Serializable, Cloneable {

	/**
	 * Declared explicitly so the serialization version does not follow the class's computed hash.
	 */
	private static final long serialVersionUID = -6555998961876611487L;

	private Integer id;// 自增长
	private Integer customerId;// 用户编号
	private String reName;// 预约姓名
	private String hospitalName;// 医院全名
	private String branch;// 科室
	private String doctorName;// 医生名字
	private String reserveTime;// 预约时间
	private String mobile;// 联系号码
	private String sickstate;// 疾病描述
	/**
	 * Boxed, so each option may be null when never set.
	 */
	private Integer iftogether;// 是否陪同
	private Integer ifcar;// 是否接车
	private Integer ifhotel;// 是否订酒店
	private String other;// 其他选项
	private State state;
	  

	public ReserveBo() {
		super();
	}


	/**
	 * Leaves id and state null.
	 */
	public ReserveBo(Integer customerId, String reName, String hospitalName,
			String branch, String doctorName, String reserveTime,
			String mobile, String sickstate, Integer iftogether, Integer ifcar,
			Integer ifhotel, String other) {
		super();
		this.customerId = customerId;
		this.reName = reName;
		this.hospitalName = hospitalName;
		this.branch = branch;
		this.doctorName = doctorName;
		this.reserveTime = reserveTime;
		this.mobile = mobile;
		this.sickstate = sickstate;
		this.iftogether = iftogether;
		this.ifcar = ifcar;
		this.ifhotel = ifhotel;
		this.other = other;
	}

	/**
	 * Same as the constructor above but also sets id; state still stays null.
	 */
	public ReserveBo(Integer id, Integer customerId, String reName,
			String hospitalName, String branch, String doctorName,
			String reserveTime, String mobile, String sickstate,
			Integer iftogether, Integer ifcar, Integer ifhotel, String other) {
		super();
		this.id = id;
		this.customerId = customerId;
		this.reName = reName;
		this.hospitalName = hospitalName;
		this.branch = branch;
		this.doctorName = doctorName;
		this.reserveTime = reserveTime;
		this.mobile = mobile;
		this.sickstate = sickstate;
		this.iftogether = iftogether;
		this.ifcar = ifcar;
		this.ifhotel = ifhotel;
		this.other = other;
	}

	/**
	 * Shallow copy from Object.clone: every field is a String, an Integer or an enum constant, so
	 * copy and original share them. The class implements Cloneable, so Object.clone does not throw
	 * here and b is not returned null.
	 */
	@Override
	public ReserveBo clone(){
		ReserveBo b=null;
		try {
			b=(ReserveBo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return b;
	}
	

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getReName() {
		return reName;
	}

	public void setReName(String reName) {
		this.reName = reName;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getReserveTime() {
		return reserveTime;
	}

	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSickstate() {
		return sickstate;
	}

	public void setSickstate(String sickstate) {
		this.sickstate = sickstate;
	}

	public Integer getIftogether() {
		return iftogether;
	}

	public void setIftogether(Integer iftogether) {
		this.iftogether = iftogether;
	}

	public Integer getIfcar() {
		return ifcar;
	}

	public void setIfcar(Integer ifcar) {
		this.ifcar = ifcar;
	}

	public Integer getIfhotel() {
		return ifhotel;
	}

	public void setIfhotel(Integer ifhotel) {
		this.ifhotel = ifhotel;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}
	

	public State getState() {
		return state;
	}


	public void setState(State state) {
		this.state = state;
	}


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Demo: the JSON state 2 becomes YYZ through StateAdapter. Without the adapter, Gson would
	 * expect the enum constant name.
	 */
	public static void main(String[] args) {
		  GsonBuilder builder=new GsonBuilder();
		  
		  Gson g=builder.registerTypeAdapter(State.class, new StateAdapter()).create();
		  ReserveBo bo1 = new ReserveBo();
		 
		  bo1.setBranch("sdf");
		  bo1.setState(State.SHZ);
		  String json = "{\"branch\":\"sdf\",\"state\":2}";
		  ReserveBo jb1 = g.fromJson(json, ReserveBo.class);
		  // Prints the display text of YYZ, through State.toString.
		  System.out.println(jb1.getState().toString());
		 }

	public static enum State {

		/**
		 * Each constant holds a display text and a distinct index from 1 to 5, which is the number
		 * used in JSON.
		 */
		SHZ("审核中", 1), YYZ("预约中", 2), YYCG("预约成功", 3), YWC("已完成", 4), QX("取消", 5);
		private String name;
		private int index;

		private State(String name, int index) {
			this.name = name;
			this.index = index;
		}

		public int toIndex() {
			return index;
		}

		/**
		 * Returns the display text, so printing a State shows that text; name() still gives the
		 * constant name.
		 */
		public String toString() {
			return name;
		}

		/**
		 * Compares the index with each constant in turn and returns the match, or null for
		 * anything outside 1 to 5: 3 gives YYCG, 0 gives null.
		 */
		public static State getStateByIndex(int index) {
			return SHZ.toIndex() == index ? SHZ : YWC.toIndex() == index ? YWC
					: YYCG.toIndex() == index ? YYCG : YYZ.toIndex() == index ? YYZ
							: QX.toIndex() == index ? QX : null;
		}
	}
	public static  class StateAdapter extends TypeAdapter<State>{
		@Override
		public State read(JsonReader reader) throws IOException {
			// A JSON null is consumed and read as a null State.
			if(reader.peek() == JsonToken.NULL){
				reader.nextNull();
				return null;
				}
				
			// Any number outside 1 to 5 reads as null instead of failing.
			int index = reader.nextInt();
			return State.getStateByIndex(index);
		}

		@Override
		public void write(JsonWriter writer, State state) throws IOException {
			// A null State is written as JSON null, matching what read accepts.
			if(state == null){
				writer.nullValue();
				} else {
				// Writes the index, so QX becomes 5 in JSON.
				writer.value(state.toIndex());
				}
			}

		}
}
