/*
 * Holds one order line together with its embedded Product, both built from a single flat JSON
 * object and passed as a Parcelable. convertToArray applies convertToObject to each array entry.
 * The Parcel constructor reads in the same order writeToParcel writes.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderItem implements Parcelable{
	public Product product;
	public int id;
	public String uuid;
	public int order;
	public int productID;
	public int quantity;
	/**
	 * One JSON object carries both the order line fields and the product's own fields, so the
	 * Product is built from the same keys, but for its id, which is the line's "product". Null
	 * input gives null.
	 */
	public static OrderItem convertToObject(JSONObject data){
		if(data==null){
			return null;
		}

		OrderItem item = new OrderItem();
		item.id = data.optInt("id");
		item.uuid = data.optString("uuid");
		item.order = data.optInt("order");
		item.productID = data.optInt("product");
		item.quantity = data.optInt("quantity");

		/* Convert to the Product instance as well */
		item.product = new Product();
		// Copying productID here makes product.id and productID equal after parsing.
		item.product.id = item.productID;
		item.product.code = data.optString("code");
		item.product.name = data.optString("name");
		item.product.detail = data.optString("detail");
		item.product.price = data.optString("price");
		item.product.category = data.optInt("category");
		// isNull is true for both a missing key and an explicit JSON null, so in either case
		// product.image, and likewise galleries below, stays unset.
		if(!data.isNull("image")){
			item.product.image = CustomImage.convertToObject(data.optJSONObject("image"));
		}
		if(!data.isNull("gallery")){
			item.product.galleries = GalleryImage.convertToArray(data.optJSONArray("gallery"));
		}
		item.product.fit_image = data.optInt("fit_image");
		item.product.weight = data.optInt("weight");


		return item;
	}
	/**
	 * A null array gives an empty list, and entries that are not objects are skipped.
	 */
	public static List<OrderItem> convertToArray(JSONArray datas){
		List<OrderItem> items = new ArrayList<OrderItem>();
		if(datas==null){
			return items;
		}

		int max = datas.length();
		for(int i=0;i<max;i++){
			JSONObject data = datas.optJSONObject(i);
			OrderItem item = convertToObject(data);
			if(item!=null){
				items.add(item);
			}
		}

		return items;
	}

	public OrderItem(){

	}
	public OrderItem(Parcel source){
		// Product's class loader is required so readParcelable can rebuild the nested Product. It
		// is read first because writeToParcel writes it first.
		product = source.readParcelable(Product.class.getClassLoader());
		id = source.readInt();
		uuid = source.readString();
		order = source.readInt();
		productID = source.readInt();
		quantity = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(product, flags);
		dest.writeInt(id);
		dest.writeString(uuid);
		dest.writeInt(order);
		dest.writeInt(productID);
		dest.writeInt(quantity);
	}

	public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
		public OrderItem createFromParcel(Parcel source) {
			return new OrderItem(source);
		}

		public OrderItem[] newArray(int size) {
			return new OrderItem[size];
		}
	};


}
