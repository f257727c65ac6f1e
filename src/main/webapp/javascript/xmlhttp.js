/* placeholder: the product's xmlhttp.js is not in the first commit */
