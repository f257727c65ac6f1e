/* placeholder: the product's checkform.js is not in the first commit */
