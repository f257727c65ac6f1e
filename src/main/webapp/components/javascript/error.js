/* placeholder: the framework's error.js is not in the first commit */
