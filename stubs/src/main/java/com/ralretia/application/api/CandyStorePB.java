/*
 * Stand-in for the framework's catalogue messages (CandyStorePB): the publisher's products shown in the
 * application.
 */
package com.ralretia.application.api;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Immutable catalogue messages: Product is built through its Builder, whose fields start as empty
 * strings, and CandyStore holds products in an unmodifiable view of the list it is given.
 */
public final class CandyStorePB {
	private CandyStorePB() {
	}

	/** a product: its category (boardgame, appstore, link, video), name, image and link */
	public static final class Product {
		private final String fCategory;
		private final String fName;
		private final String fImage;
		private final String fLink;

		private Product(Builder b) {
			fCategory = b.fCategory;
			fName = b.fName;
			fImage = b.fImage;
			fLink = b.fLink;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public String getCategory() {
			return fCategory;
		}

		public String getName() {
			return fName;
		}

		public String getImage() {
			return fImage;
		}

		public String getLink() {
			return fLink;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Product)) {
				return false;
			}
			Product p = (Product)o;
			return Objects.equals(fCategory, p.fCategory) && Objects.equals(fName, p.fName) && Objects.equals(fImage, p.fImage)
					&& Objects.equals(fLink, p.fLink);
		}

		@Override
		public int hashCode() {
			return Objects.hash(fCategory, fName, fImage, fLink);
		}

		public static final class Builder {
			private String fCategory = "";
			private String fName = "";
			private String fImage = "";
			private String fLink = "";

			public Builder setCategory(String category) {
				fCategory = category;
				return this;
			}

			public Builder setName(String name) {
				fName = name;
				return this;
			}

			public Builder setImage(String image) {
				fImage = image;
				return this;
			}

			public Builder setLink(String link) {
				fLink = link;
				return this;
			}

			public Product build() {
				return new Product(this);
			}
		}
	}

	/** the catalogue */
	public static final class CandyStore {
		private final List<Product> fProducts;

		public CandyStore(List<Product> products) {
			fProducts = Collections.unmodifiableList(products);
		}

		public List<Product> getProductsList() {
			return fProducts;
		}
	}
}
