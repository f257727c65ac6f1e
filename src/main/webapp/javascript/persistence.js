/* placeholder: the product's persistence.js is not in the first commit */
