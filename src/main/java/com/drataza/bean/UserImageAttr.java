/*
 * Describes one stored image: an id, full and small image names, the uploader's id, the upload
 * date as text and a selection flag.
 */
package com.drataza.bean;

/**
 * 图片
 */
public class UserImageAttr implements Comparable<UserImageAttr> {
	/**
	 * 图片标识
	 */
	private Long id;
	/**
	 * 图片名
	 */
	private String imageaddr;
	/**
	 * 小图片名称
	 */
	private String smallimageaddr;
	/**
	 * 上傳者编号
	 */
	private Long customerid;
	/**
	 * 上传图片日期
	 */
	private String uploaddate;
	/**
	 * 是否被选中
	 */
	private boolean isChecked = false;

	/**
	 * UploadAdapter uses this id as its cache key, as the ImageView tag and as the value kept in
	 * ckbSelectId.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getImageaddr() {
		return imageaddr;
	}

	public void setImageaddr(String imageaddr) {
		this.imageaddr = imageaddr;
	}

	public String getSmallimageaddr() {
		return smallimageaddr;
	}

	public void setSmallimageaddr(String smallimageaddr) {
		this.smallimageaddr = smallimageaddr;
	}

	public Long getCustomerid() {
		return customerid;
	}

	public void setCustomerid(Long customerid) {
		this.customerid = customerid;
	}

	public String getUploaddate() {
		return uploaddate;
	}

	public void setUploaddate(String uploaddate) {
		this.uploaddate = uploaddate;
	}

	/**
	 * Starts false; UploadAdapter flips it in delete mode and colours the row from it.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public String toString() {
		// Lists every field, printing unset ones as null.
		return "UserImageAttr [id=" + id + ", imageaddr=" + imageaddr
				+ ", smallimageaddr=" + smallimageaddr + ", customerid="
				+ customerid + ", uploaddate=" + uploaddate + ", isChecked="
				+ isChecked + "]";
	}

	@Override
	public int compareTo(UserImageAttr c2) {
		return 0;
	}

}
