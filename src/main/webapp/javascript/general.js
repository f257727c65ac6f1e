/* placeholder: the product's general.js is not in the first commit */
