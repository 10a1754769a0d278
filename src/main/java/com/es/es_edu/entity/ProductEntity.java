/*
 * Holds either a package or a product. The two groups of fields never overlap.
 */
package com.es.es_edu.entity;

/**
 * 套餐(seven arguments) or 产品(five arguments); each form leaves the other group null.
 */
public class ProductEntity {

	private String id;
	private String name;
	private String unitName;
	private String type;
	private String typeName;
	private String price;
	private String addDate;
	/**
	 * These five fields are set only by the five-argument constructor; the first group stays null
	 * there.
	 */
	private String productId;
	private String productName;
	private String productDescript;
	private String productTypeId;
	private String productAddDate;

	/**
	 * All parameters are Strings, so the compiler picks this constructor purely by the argument
	 * count of seven.
	 */
	public ProductEntity(String id, String name, String unitName, String type, String typeName,
			String price, String addDate) {
		super();
		this.id = id;
		this.name = name;
		this.unitName = unitName;
		this.type = type;
		this.typeName = typeName;
		this.price = price;
		this.addDate = addDate;
	}

	/**
	 * Five Strings select this form. id, name, unitName, type, typeName, price and addDate stay
	 * null.
	 */
	public ProductEntity(String productId, String productName, String productDescript,
			String productTypeId, String productAddDate) {
		super();
		this.productId = productId;
		this.productName = productName;
		this.productDescript = productDescript;
		this.productTypeId = productTypeId;
		this.productAddDate = productAddDate;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getPrice() {
		return price;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDescript() {
		return productDescript;
	}

	public String getProductTypeId() {
		return productTypeId;
	}

	public String getProductAddDate() {
		return productAddDate;
	}
}
