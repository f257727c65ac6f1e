/* placeholder: the product's managecredentials.js is not in the first commit */
